/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

/** The status client of a merchant. */
public class h {
    public final Context d;
    private final PartnerInfo partnerInfo;

    public h(Context context, PartnerInfo partnerInfo) {
        this.d = context;
        this.partnerInfo = partnerInfo;
    }

    public PartnerInfo c() {
        return this.partnerInfo;
    }
}
