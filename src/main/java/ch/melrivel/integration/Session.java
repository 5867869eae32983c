/*
 * Builds the Google Pay API version 2.0 ready-to-pay request from the merchant's Google Pay
 * config. It allows card payments with two auth methods and only the networks this code knows. The
 * activity and wallet options travel with the request for other code.
 */
package ch.melrivel.integration;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ch.api.client.PaymentItem;
import ch.api.client.RequestOptions;
import ch.datatrans.payment.GooglePayConfig;

/**
 * A Google Pay request: the card networks of the merchant's Google Pay config.
 */
final class Session {
    final GooglePayConfig config;
    final Activity activity;
    final RequestOptions walletOptions;

    Session(GooglePayConfig config, Activity activity, RequestOptions walletOptions) {
        this.config = config;
        this.activity = activity;
        this.walletOptions = walletOptions;
    }

    /** The request that asks Google Pay whether it can pay with these networks. */
    JSONObject toReadyToPayJson() {
        JSONArray networks = new JSONArray();
        // A null config gives an empty allowedCardNetworks array, not an error.
        if (this.config != null) {
            // Items without a Google Pay network are skipped. For example, VISA, the app switch
            // method and AMEX give ["VISA","AMEX"]. A repeated item is added again.
            for (PaymentItem item : this.config.a) {
                if (item == PaymentItem.VISA) {
                    networks.put("VISA");
                } else if (item == PaymentItem.MASTER_CARD) {
                    networks.put("MASTERCARD");
                } else if (item == PaymentItem.AMEX) {
                    networks.put("AMEX");
                }
            }
        }
        try {
            JSONObject parameters = new JSONObject()
                    .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                    .put("allowedCardNetworks", networks);
            JSONObject card = new JSONObject().put("type", "CARD").put("parameters", parameters);
            return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(card));
        } catch (JSONException e) {
            // Only literal keys and values are put, so the checked exception is rethrown unchecked
            // and callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
