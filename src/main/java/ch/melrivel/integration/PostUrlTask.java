package ch.melrivel.integration;

final class PostUrlTask extends SafeRunnable {

    final PaymentClient host;
    final byte[] postData;
    final String url;
    final String script;
    final int scriptFlag;

    PostUrlTask(final PaymentClient host, final String script, final int scriptFlag, final String url, final byte[] postData) {
        this.host = host;
        this.script = script;
        this.scriptFlag = scriptFlag;
        this.url = url;
        this.postData = postData;
    }

    @Override
    public final void runAction() {
        if (PaymentClient.getWebView(this.host) == null) {
            PaymentClient.setWebView(this.host, PaymentClient.createWebView(this.host));
            final HostContainer config = PaymentClient.getConfig(host);
            final WebPane webView = PaymentClient.getWebView(host);
            // A host dialog shows the new view itself; otherwise it goes into the host container.
            attach:
            try {
                if (config.dialog != null) {
                    config.dialog.requestWindowFeature(1);
                    config.dialog.setContentView(webView);
                    config.dialog.show();
                    if (HostContainer.branchFlag == 0) {
                        break attach;
                    }
                }
                config.container.addView(webView);
            }
            catch (IllegalArgumentException ex) {
                throw ex;
            }
        }
        PageLoadClient.setPendingScript(PaymentClient.getWebView(this.host).pageLoadClient, this.script, this.scriptFlag);
        PaymentClient.getWebView(this.host).postUrl(this.url, this.postData);
    }
}
