package ch.melrivel.integration;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

import ch.api.client.process.DisplayContext;
import net.valdelia.RequestParams;

/**
 * PageLoadClient : Customized WebViewClient.
 */
final class PageLoadClient extends WebViewClient {

    private static final String scriptPrefix;
    final WebPane owner;
    private WebViewClient delegate;
    private WebView webView;
    private String pendingScript;
    private int scriptFlag;
    private String currentUrl;
    private Timer timer;
    private int timeoutMs;
    private Handler handler;

    private PageLoadClient(final WebPane owner, final WebView webView) {
        this.owner = owner;
        this.webView = webView;
        handler = new Handler();
    }

    @Override
    public final synchronized void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        currentUrl = url;
        restartTimer();
        if (this.delegate != null) {
            this.delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public final synchronized void onPageFinished(final WebView view, final String url) {
        // The tracked page (or the same page with a fragment) has finished, so the timeout is no longer needed.
        if (this.currentUrl != null && url != null && (this.currentUrl.equals(url) || (url.startsWith(this.currentUrl) && url.charAt(this.currentUrl.length()) == '#'))) {
            this.currentUrl = null;
            this.cancelTimer();
        }
        if (this.pendingScript != null) {
            float density = this.webView.getContext().getResources().getDisplayMetrics().density;
            float width;
            String script;
            if (Build.VERSION.SDK_INT >= 19) {
                width = this.scriptFlag;
                if (DisplayContext.guard != 0) {
                    width = this.webView.getWidth() / density;
                }
            }
            else {
                width = this.webView.getWidth() / density;
            }
            script = RequestParams.formatRatio(scriptFlag, width, pendingScript);
            if (Build.VERSION.SDK_INT >= 19) {
                this.webView.evaluateJavascript(script, null);
            }
            else {
                this.webView.loadUrl(scriptPrefix + script);
                if (DisplayContext.guard != 0) {
                    this.webView.evaluateJavascript(script, null);
                }
            }
        }
        if (this.delegate != null) {
            this.delegate.onPageFinished(view, url);
        }
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        if (this.delegate != null) {
            this.delegate.onLoadResource(view, url);
        }
    }

    @Override
    public final void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        if (this.delegate != null) {
            this.delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        if (this.delegate != null) {
            this.delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        if (this.delegate != null) {
            this.delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        this.cancelTimer();
        this.webView.stopLoading();
        if (this.delegate != null) {
            this.delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
        return this.delegate != null ? this.delegate.shouldOverrideKeyEvent(view, event) : false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return this.delegate != null ? this.delegate.shouldOverrideUrlLoading(view, url) : false;
    }

    @Override
    public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        this.cancelTimer();
        if (this.delegate != null) {
            this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        this.cancelTimer();
        if (this.delegate != null) {
            this.delegate.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        if (this.delegate != null) {
            this.delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public final void onTooManyRedirects(final WebView view, final Message cancelMsg, final Message continueMsg) {
        if (this.delegate != null) {
            this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    private synchronized void restartTimer() {
        this.cancelTimer();
        if (this.timeoutMs > 0) {
            this.timer = new Timer();
            this.timer.schedule(new SessionResponse(this), this.timeoutMs);
        }
    }

    private synchronized void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    PageLoadClient(final WebPane owner, final WebView webView, final byte b) {
        this(owner, webView);
    }

    private synchronized void extendTimeout() {
        this.timeoutMs = 40000;
    }

    static {
        scriptPrefix = decode("");
    }

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            switch (index % 5) {
                case 0: {
                    key = 'u';
                    break;
                }

                case 1: {
                    key = 'I';
                    break;
                }

                case 2: {
                    key = '_';
                    break;
                }

                case 3: {
                    key = '\u0003';
                    break;
                }

                default: {
                    key = '5';
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static void setPendingScript(final PageLoadClient pageLoadClient, final String pendingScript, final int scriptFlag) {
        pageLoadClient.pendingScript = pendingScript;
        pageLoadClient.scriptFlag = scriptFlag;
    }

    static String getCurrentUrl(final PageLoadClient pageLoadClient) {
        return pageLoadClient.currentUrl;
    }

    static WebView getWebView(final PageLoadClient pageLoadClient) {
        return pageLoadClient.webView;
    }

    static void startTimerFor(final PageLoadClient pageLoadClient, final String currentUrl) {
        pageLoadClient.currentUrl = currentUrl;
        pageLoadClient.restartTimer();
    }

    static void cancelTimerOf(final PageLoadClient pageLoadClient) {
        pageLoadClient.cancelTimer();
    }

    static void extendTimeoutOf(final PageLoadClient pageLoadClient) {
        pageLoadClient.extendTimeout();
    }

    static void setDelegate(final PageLoadClient pageLoadClient, final WebViewClient delegate) {
        pageLoadClient.delegate = delegate;
    }

    static Handler getHandler(final PageLoadClient pageLoadClient) {
        return pageLoadClient.handler;
    }

    static WebViewClient getDelegate(final PageLoadClient pageLoadClient) {
        return pageLoadClient.delegate;
    }
}
