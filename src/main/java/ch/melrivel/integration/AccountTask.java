package ch.melrivel.integration;

import android.view.Window;

import ch.api.client.process.DisplayContext;

/**
 * Loads a page into the payment web view with a GET request, showing the web view first when it
 * is not shown yet.
 */
final class AccountTask extends SafeRunnable {
    final MelrivelPaymentClient host;
    final String url;

    AccountTask(MelrivelPaymentClient host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public final void runAction() {
        // Makes and attaches the web view only once; later tasks just load into it.
        if (MelrivelPaymentClient.getWebView(this.host) == null) {
            WebPane webView = MelrivelPaymentClient.setWebView(this.host, MelrivelPaymentClient.createWebView(this.host));
            DisplayContext config = MelrivelPaymentClient.getConfig(this.host);
            if (config.dialog != null) {
                // requestWindowFeature must come before setContentView, or Android throws.
                config.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                config.dialog.setContentView(webView);
                config.dialog.show();
            } else {
                // Without a dialog the container must be set, or this throws.
                config.container.addView(webView);
            }
        }
        MelrivelPaymentClient.getWebView(this.host).loadUrl(this.url);
    }
}
