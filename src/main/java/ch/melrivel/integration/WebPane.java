package ch.melrivel.integration;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the payment page. Its own client watches the page loads (timeout, viewport
 * script) and passes every event on to the client set on it.
 */
final class WebPane extends WebView {
    final PageLoadClient pageLoadClient = new PageLoadClient(this, this, (byte) 0);
    Object jsInterface;

    WebPane(Context context) {
        super(context);
        // super is called so the own page load client is installed; the override below would only
        // set the delegate.
        super.setWebViewClient(this.pageLoadClient);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The own client stays installed; the given client only receives the events passed on to
        // it.
        PageLoadClient.setDelegate(this.pageLoadClient, client);
    }
}
