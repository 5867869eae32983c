/*
 * Tells whether the device has a network through the connectivity service; having no active
 * network counts as not connected.
 */
package ch.melrivel.integration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the device has a connected network. */
    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected yet, for example one still connecting, also
        // gives false.
        return info != null && info.isConnected();
    }
}
