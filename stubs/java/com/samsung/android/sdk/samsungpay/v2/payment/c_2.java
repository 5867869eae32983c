/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;

/** The payment manager of a merchant. */
public class c_2 {
    public final Context d;
    private final PartnerInfo partnerInfo;

    public c_2(Context context, PartnerInfo partnerInfo) {
        this.d = context;
        this.partnerInfo = partnerInfo;
    }

    public PartnerInfo c() {
        return this.partnerInfo;
    }

    /** Receives the outcome of a payment sheet. */
    public interface CustomSheetTransactionInfoListener {
        void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle extra);

        void onFailure(int errorCode, Bundle extra);
    }
}
