/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

/** Starts a payment with a custom sheet: Samsung Pay is not supported, so the payment fails at once. */
public class c_2$6 {
    public c_2$6(c_2 manager, Context context, PartnerInfo partnerInfo, String apiLevel,
            c_2.CustomSheetTransactionInfoListener listener, CustomSheetPaymentInfo info) {
        listener.onFailure(SpaySdk.SPAY_NOT_SUPPORTED, new Bundle());
    }
}
