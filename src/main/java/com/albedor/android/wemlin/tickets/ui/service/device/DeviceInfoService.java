/*
 * Derives a device identifier and exposes it as the TicketInfo title, with a stored legacy
 * identifier as the subtitle. getTitle joins a hash of build properties with the Android ID,
 * passes the bytes to Hashing.sha256Digest, Base64-encodes the digest and keeps the result in the
 * instance for later calls. getSubtitle reads the storage entry "lgdv" again on every call.
 */
package com.albedor.android.wemlin.tickets.ui.service.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.Hashing;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.io.persistence.FileStorageException;
import com.albedor.android.wemlin.tickets.model.TicketInfo;

import java.nio.charset.Charset;

/**
 * A service that returns the device ID and an optional legacy device ID.
 */
public final class DeviceInfoService implements TicketInfo {

    private Context context;
    private String cachedDeviceId;

    public DeviceInfoService(Context context) {
        this.context = context;
    }

    @Override
    public final String getTitle() {

        // Once computed, the ID is returned unchanged for the life of this instance, even if the
        // Android ID later changes.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        // The context comes from the application singleton rather than from the constructor
        // argument.
        Context context = GirdersApplication.getInstance();
        final String tm =
                String.valueOf((Build.MANUFACTURER + Build.BRAND + Build.DEVICE + Build.MODEL +
                        Build.PRODUCT).hashCode());
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Without this, string concatenation would put the text "null" into the hashed input.
        if (androidId == null) {
            androidId = "";
        }
        String deviceId = tm + androidId;
        byte[] bytes = deviceId.getBytes(Charset.forName("UTF-8"));
        byte[] digest = Hashing.sha256Digest(bytes);
        // NO_WRAP keeps the encoded ID on a single line, with no trailing newline.
        cachedDeviceId = Base64.encodeToString(digest, Base64.NO_WRAP);
        return cachedDeviceId;
    }

    @Override
    public final String getSubtitle() {

        // Returns null both when no legacy file exists and when reading it fails.
        try {
            if (FileStorage.exists("lgdv")) {
                return new String(FileStorage.readFile("lgdv"));
            }
        } catch (FileStorageException e) {
            Log.e("DeviceInfoService", "Error reading legacy device ID file.", e);
        }
        return null;

    }

}
