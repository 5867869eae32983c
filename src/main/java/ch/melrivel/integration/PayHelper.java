/*
 * Describes the merchant to Samsung Pay as a partner: its service id and an in-app payment service
 * type, read from the app info the helper was built with.
 */
package ch.melrivel.integration;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import ch.api.client.AppInfo;

/**
 * The merchant as Samsung Pay knows it: its service id for in-app payments.
 */
final class PayHelper {
    final Context context;
    final AppInfo appInfo;

    PayHelper(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    /**
     * Each call builds a fresh Bundle holding the in-app payment type under the key in
     * SheetHelper.strings[1].
     */
    PartnerInfo partnerInfo() {
        Bundle data = new Bundle();
        data.putString(SheetHelper.strings[1], SpaySdk.b_2.INAPP_PAYMENT.toString());
        // Without app info the partner gets a null service id instead of failing here.
        return new PartnerInfo(this.appInfo != null ? this.appInfo.serviceId : null, data);
    }
}
