/*
 * Derives one Base64 identifier from the telephony device id, or a hash of build fields when that
 * is absent, joined with the secure Android id and digested by Hashing.sha256Digest; the result
 * stays in a static field for the life of the process.
 */
package com.albedor.android.girders.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.albedor.android.girders.core.crypto.Hashing;

import java.nio.charset.Charset;

/**
 * Builds and provides a device specific identifier.
 */
public final class DeviceIdProvider {
    private static String deviceIdCache;
    private static String superuserApkPath = "/system/app/Superuser.apk";

    public static String getDeviceId() {
        // Computed on the first call only, so later changes to the inputs go unseen until the
        // process restarts.
        if (deviceIdCache == null) {
            final Context context = GirdersApplication.getInstance();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
            if (deviceId == null) {
                String allDeviceParams = Build.MANUFACTURER + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT;
                // Fallback is the decimal String hashCode of the joined build fields, which can be
                // negative, e.g. "-1234".
                deviceId = String.valueOf(allDeviceParams.hashCode());
            }
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // An absent Android id counts as empty, so the digest then rests on the device id part
            // alone.
            if (androidId == null) androidId = "";
            byte[] digest = Hashing.sha256Digest((deviceId + androidId).getBytes(Charset.forName("UTF-8")));
            deviceIdCache = Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        return deviceIdCache;
    }
}
