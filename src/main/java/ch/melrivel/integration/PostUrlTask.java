/*
 * Loads a page into the host client's web view by POST. On first use it creates the view and
 * attaches it to the host dialog or else to the host container. Before posting, it hands the
 * script and flag to the view's PageLoadClient, which runs the script when a page finishes
 * loading. As a SafeRunnable, exceptions from attaching or loading are logged, not thrown.
 */
package ch.melrivel.integration;

import ch.api.client.process.DisplayContext;

final class PostUrlTask extends SafeRunnable {

    final MelrivelPaymentClient host;
    final byte[] postData;
    final String url;
    final String script;
    final int scriptFlag;

    PostUrlTask(final MelrivelPaymentClient host, final String script, final int scriptFlag, final String url, final byte[] postData) {
        this.host = host;
        this.script = script;
        this.scriptFlag = scriptFlag;
        this.url = url;
        this.postData = postData;
    }

    @Override
    public final void runAction() {
        if (MelrivelPaymentClient.getWebView(this.host) == null) {
            MelrivelPaymentClient.setWebView(this.host, MelrivelPaymentClient.createWebView(this.host));
            final DisplayContext config = MelrivelPaymentClient.getConfig(host);
            final WebPane webView = MelrivelPaymentClient.getWebView(host);
            // A host dialog shows the new view itself; otherwise it goes into the host container.
            attach:
            try {
                if (config.dialog != null) {
                    // Feature 1 is Window.FEATURE_NO_TITLE, so the view fills the dialog without a
                    // title bar. It must be requested before setContentView.
                    config.dialog.requestWindowFeature(1);
                    config.dialog.setContentView(webView);
                    config.dialog.show();
                    if (DisplayContext.guard == 0) {
                        break attach;
                    }
                }
                config.container.addView(webView);
            }
            catch (IllegalArgumentException ex) {
                throw ex;
            }
        }
        // This is set on every run, so each post replaces any earlier pending script.
        PageLoadClient.setPendingScript(MelrivelPaymentClient.getWebView(this.host).pageLoadClient, this.script, this.scriptFlag);
        MelrivelPaymentClient.getWebView(this.host).postUrl(this.url, this.postData);
    }
}
