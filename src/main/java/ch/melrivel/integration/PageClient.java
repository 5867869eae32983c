/*
 * Watches the payment page's loads and acts on the first result url, whether it arrives through a
 * url override or a page start. The first result url marks the client finished and hands the url
 * to the shared state, and a load error fails the process. The static fields hold settings that
 * every instance shares.
 */
package ch.melrivel.integration;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import ch.api.client.AppInfo;
import ch.datatrans.payment.GooglePayConfig;
import ch.melrivel.payment.sdk.MelrivelEnvironment;

/**
 * Watches the payment page: a load of one of the result urls ends the page and hands the url to
 * the process; a load error fails it.
 */
final class PageClient extends WebViewClient {
    /**
     * Shared by every instance for the whole process; it stays PROD until something assigns
     * another environment.
     */
    static MelrivelEnvironment melrivelEnvironment = MelrivelEnvironment.PROD;
    static GooglePayConfig googlePayConfig;
    static AppInfo samsungPayConfig;

    final MelrivelPaymentClient client;

    PageClient(MelrivelPaymentClient client, byte b) {
        this.client = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for a result url keeps the web view from loading it, and false lets any
        // other url load normally.
        return handleResultUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A result url that gets past the override check is caught here and its already started
        // load is stopped.
        if (handleResultUrl(url)) {
            view.stopLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every page, so the busy indicator goes off even when the page did not end the
        // process.
        this.client.onBusyChanged(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The web view's error description becomes the exception message, and no further details
        // go with it.
        MelrivelPaymentClient.onAuthError(this.client, MelrivelPaymentClient.createException(description),
                Collections.emptyMap());
    }

    private boolean handleResultUrl(String url) {
        // The finished check comes first, so only the first result url counts. If the override
        // marks the client finished and the page start then fires for the same url, this returns
        // false and the url is not handed on twice.
        if (!MelrivelPaymentClient.isFinished(this.client) && MelrivelPaymentClient.getStore(this.client).isResultUrl(url)) {
            MelrivelPaymentClient.markFinished(this.client);
            MelrivelPaymentClient.initState(url);
            return true;
        }
        return false;
    }
}
