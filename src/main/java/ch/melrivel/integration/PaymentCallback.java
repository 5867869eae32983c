/*
 * Forwards the Samsung Pay sheet result to the error listener: the credential on success, the
 * numeric error code on failure. Only the listener is kept from the constructor arguments.
 */
package ch.melrivel.integration;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.c_2;

import ch.api.client.integration.ErrorListener;

/**
 * Takes the outcome of the Samsung Pay payment sheet: the payment credential, or an error code.
 */
final class PaymentCallback implements c_2.CustomSheetTransactionInfoListener {
    final ErrorListener listener;

    PaymentCallback(SheetHelper helper, double amount, c_2 paymentManager, ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle extra) {
        // The credential string is passed on as received, and the payment info and extra bundle
        // are dropped.
        this.listener.onResult(paymentCredential);
    }

    @Override
    public void onFailure(int errorCode, Bundle extra) {
        // Samsung Pay's error code reaches the listener as received, with no mapping.
        this.listener.onError(errorCode);
    }
}
