/*
 * Stand-in for Google Wallet (com.google.android.gms.wallet, not served on Maven Central): only the members the payment library calls. Google Pay is not available here.
 */

package com.google.android.gms.wallet;

/** A ready-to-pay request. */
public class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    /** Google Pay is not available, so no request can be made: null. */
    public static IsReadyToPayRequest fromJson(String json) {
        // Always null here, unlike Google Wallet, whose fromJson builds a request from the JSON.
        return null;
    }
}
