/*
 * Starts the app switch in the given environment and turns its result into the next step of the
 * payment process. Success lets the payment page continue. A missing app fails the process with a
 * dedicated exception, and every other result fails it with a generic client error.
 */
package ch.melrivel.integration;

import java.util.Collections;

import ch.api.client.AppNotInstalledException;
import ch.api.client.ClientException;
import ch.api.client.PaymentItem;
import ch.melrivel.payment.sdk.Melrivel;
import ch.melrivel.payment.sdk.MelrivelEnvironment;
import ch.melrivel.payment.sdk.MelrivelPayResult;
import ch.melrivel.payment.sdk.Parameters;

/**
 * Hands the app switch to the Melrivel app and takes its result: on success the payment page
 * continues, otherwise the process fails.
 */
final class UofCallback implements Parameters {
    final MelrivelPaymentClient client;
    final Melrivel sdk;

    UofCallback(MelrivelPaymentClient client, MelrivelEnvironment environment) {
        this.client = client;
        // One app switch client is made for each callback, bound to the environment given at
        // construction.
        this.sdk = Melrivel.create(environment);
    }

    @Override
    public void onResult(MelrivelPayResult result) {
        if (result == MelrivelPayResult.TW_B_SUCCESS) {
            // The static call receives no client, so it resumes whatever process state is shared
            // at that moment.
            MelrivelPaymentClient.connect();
        } else if (result == MelrivelPayResult.TW_B_APP_NOT_INSTALLED) {
            MelrivelPaymentClient.onAuthError(this.client, new AppNotInstalledException(), Collections.emptyMap());
        } else {
            // The result name becomes the message, with code -1. For example,
            // TW_T_CODE_FORMAT_INVALID gives a ClientException with message
            // "TW_T_CODE_FORMAT_INVALID".
            MelrivelPaymentClient.onAuthError(this.client, new ClientException(result.name(), -1, PaymentItem.MELRIVEL),
                    Collections.emptyMap());
        }
    }
}
