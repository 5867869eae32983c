/*
 * Callbacks through which RedirectUrlHandler.handleUrl reports a cancelled, failed or successful
 * redirect, together with its parsed parameters.
 */
package ch.api.client;

import java.util.Map;

public interface UrlResultListener {
    public void onCancel();

    public void onError(Exception error, Map<String, String> params, String reference);

    /**
     * expiryYear already includes the 2000 offset; expiryYear and expiryMonth are null when their
     * parameters are absent.
     */
    public void onPaymentResult(String reference, String type, String value, String detail, Integer expiryYear, Integer expiryMonth, String label, Map<String, String> params);
}
