/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** The merchant's service id and its data (the service type). */
public class PartnerInfo {
    private final String serviceId;
    private final Bundle data;

    public PartnerInfo(String serviceId, Bundle data) {
        this.serviceId = serviceId;
        this.data = data;
    }
}
