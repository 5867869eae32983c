/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** The merchant (service id and data); no one reads them here, so it keeps neither. */
public class PartnerInfo {
    /**
     * Both arguments are dropped here, unlike the SDK's, which keeps them.
     */
    public PartnerInfo(String serviceId, Bundle data) {
    }
}
