/*
 * Derives a device signature by hashing the device id, app name and a fixed suffix with SHA-256
 * through Hashing, then Base64-encoding the digest without line wrapping.
 */
package com.albedor.android.wemlin.tickets.ui.service.security;

import cz.msebera.android.httpclient.extras.Base64;

import com.albedor.android.girders.core.crypto.Hashing;
import com.albedor.android.wemlin.tickets.model.TicketInfo;

public final class RequestSigner {

    public TicketInfo deviceInfoService;

    public RequestSigner(TicketInfo deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    public static String sign(String appName, String originalDeviceId) {
        // Concatenation order is device id, app name, suffix; getBytes uses the platform default
        // charset.
        String signatureSource = originalDeviceId + appName + "SALT_PLACEHOLDER";
        return Base64.encodeToString(Hashing.sha256Digest(signatureSource.getBytes()), Base64.NO_WRAP);
    }

}
