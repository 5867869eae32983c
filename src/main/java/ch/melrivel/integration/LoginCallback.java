/*
 * Turns Samsung Pay's status check into a yes or no for the payload. A successful check says yes
 * only when the status is ready, and a failed check always says no. Exactly one of the two payload
 * methods is called for each callback.
 */
package ch.melrivel.integration;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;

/**
 * Takes Samsung Pay's status: only a ready Samsung Pay can pay.
 */
final class LoginCallback implements StatusListener {
    /**
     * Receives the single yes or no answer for each status callback.
     */
    final Payload payload;

    LoginCallback(PayHelper helper, Payload payload) {
        this.payload = payload;
    }

    @Override
    public void onSuccess(int status, Bundle data) {
        // Any status other than SPAY_READY counts as unavailable, even though the check itself
        // succeeded.
        if (status == SpaySdk.SPAY_READY) {
            this.payload.onAvailable();
        } else {
            this.payload.onUnavailable();
        }
    }

    @Override
    public void onFail(int errorCode, Bundle data) {
        // The error code and data are dropped, so the payload cannot tell a failed check from a
        // Samsung Pay that is not ready.
        this.payload.onUnavailable();
    }
}
