/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

/** The SDK's constants: the service types, the API levels, the card brands and the status values. */
public class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_READY = 2;

    /** Service types. */
    public enum b_2 {
        INAPP_PAYMENT
    }

    /** API levels, with their names. */
    public enum a_2 {
        LEVEL_1_3("1.3");

        public final String n;

        a_2(String n) {
            this.n = n;
        }
    }

    public enum Brand {
        VISA,
        MASTERCARD,
        AMERICANEXPRESS
    }
}
