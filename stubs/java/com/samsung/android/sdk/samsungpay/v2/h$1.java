/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

/** The status request: Samsung Pay is not supported on this device. */
public class h$1 {
    public h$1(h client, Context context, PartnerInfo partnerInfo, String apiLevel, StatusListener listener) {
        listener.onSuccess(SpaySdk.SPAY_NOT_SUPPORTED, new Bundle());
    }
}
