package com.albedor.android.girders.offline;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Utility methods for URLs to offline resources.
 */
public final class OfflineResourcesUtils {

    private final static String TAG = "OfflineResourcesUtils";

    /**
     * Gets the base URL of the specified URL, that is the scheme, host name, optional port and the path without the
     * file name.
     * 
     * @param url url
     * @return url if there is a parsing error, the base url otherwise
     */
    public static String getBaseUrl(String url) {
        try {
            URI theUrl = new URI(url);
            String scheme = theUrl.getScheme();
            String host = theUrl.getHost();

            // URLs without a scheme or host take the same path as unparsable ones, and the input
            // is returned unchanged.
            if (scheme == null || host == null) {
                throw new URISyntaxException(url, "Invalid url, scheme or host is not defined");
            }

            int port = theUrl.getPort();
            String basePath = theUrl.getPath();
            // a path without any '/' has no directory part
            int lastSlash = basePath.lastIndexOf('/');
            basePath = lastSlash >= 0 ? basePath.substring(0, lastSlash) : "";

            StringBuilder sb = new StringBuilder(url.length());
            sb.append(scheme);
            sb.append("://");
            sb.append(host);
            // getPort returns -1 when the URL has no port, so the ":" separator is added only for
            // an explicit port.
            sb.append(port != -1 ? ":" + port : "");
            sb.append(basePath);
            url = sb.toString();
        } catch (URISyntaxException e) {
            Log.w(TAG, url + " is not valid url");
        }

        return url;
    }

    public static boolean isAbsolute(final String url) {
        boolean isAbsolute = false;
        try {
            // True only when a scheme is present. Unparsable input yields false.
            isAbsolute = new URI(url).isAbsolute();
        } catch (URISyntaxException e) {
            Log.w(TAG, "Can not check if url is absolute: " + url + " is not an url.", e);
        }
        return isAbsolute;
    }

}
