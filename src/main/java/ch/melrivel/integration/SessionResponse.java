package ch.melrivel.integration;

import android.webkit.WebViewClient;

import java.util.TimerTask;

/**
 * Fires when a page took too long to load: on the page client's thread it stops the page and
 * reports a timeout error for it.
 */
final class SessionResponse extends TimerTask {
    final PageLoadClient owner;

    SessionResponse(PageLoadClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This runs on the timer thread, which must not touch the web view, so the work is posted
        // to the client's handler.
        PageLoadClient.getHandler(this.owner).post(new Runnable() {
            public void run() {
                String url = PageLoadClient.getCurrentUrl(owner);
                // With no current url, no error is reported.
                if (url != null) {
                    owner.onReceivedError(PageLoadClient.getWebView(owner), WebViewClient.ERROR_TIMEOUT, "timeout", url);
                }
            }
        });
    }
}
