/*
 * Builds the Google Pay payments client for the given activity; the class only offers this static
 * factory.
 */
package ch.melrivel.integration;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;

import ch.api.client.RequestOptions;

final class ObjectRequest {
    private ObjectRequest() {
    }

    static PaymentsClient createPaymentsClient(Activity activity, RequestOptions walletOptions) {
        return new PaymentsClient(activity);
    }
}
