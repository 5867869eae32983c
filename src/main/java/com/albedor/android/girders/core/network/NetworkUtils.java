package com.albedor.android.girders.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albedor.android.girders.core.GirdersApplication;

/**
 * Contains some utility methods for handling network connections.
 * 
 */
public final class NetworkUtils {

	/**
	 * Checks if a network connection is available.
	 */
	public static boolean isNetworkAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) GirdersApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// No active network gives null. A network that is still connecting counts as available, so
		// true does not guarantee that a request will succeed.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

}
