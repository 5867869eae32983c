/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/** Receives Samsung Pay's status (one of SpaySdk.SPAY_*), or an error. */
public interface StatusListener {
    void onSuccess(int status, Bundle data);

    void onFail(int errorCode, Bundle data);
}
