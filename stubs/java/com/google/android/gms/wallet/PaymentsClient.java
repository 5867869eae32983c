/*
 * Stand-in for Google Wallet (com.google.android.gms.wallet, not served on Maven Central): only the members the payment library calls. Google Pay is not available here.
 */

package com.google.android.gms.wallet;

import android.app.Activity;

/** The Google Pay client of an activity. */
public class PaymentsClient {
    public PaymentsClient(Activity activity) {
    }

    /** Asks whether Google Pay can pay; it cannot, and nothing answers. */
    public void isReadyToPay(IsReadyToPayRequest request) {
    }
}
