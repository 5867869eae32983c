package com.albedor.android.girders.core.network.http;

/**
 * Models general categories for status codes in the HTTP protocol.
 */
public enum HttpStatusCodeCategory {
	/**
	 * The first five constants must stay in 1xx to 5xx order, because getStatusCodeCategory
	 * indexes them by ordinal.
	 */
	INFORMATION, SUCCESS, REDIRECTION, CLIENT_ERROR, SERVER_ERROR, UNKNOWN;

	/**
	 * The {@code values} array is populated with the {@link #values()} enum values upon first invocation {@link #getStatusCodeCategory(int)}. It is used to avoid the cost of
	 * recreating this array each time a value is queried.
	 */
	@SuppressWarnings("MutableArray")
	private static HttpStatusCodeCategory[] values = null;

	/**
	 * Returns the constant describing the category this status code belongs to based on the value of the passed statusCode.
	 */
	public static synchronized HttpStatusCodeCategory getStatusCodeCategory(final int statusCode) {
		// The lazy initialisation is guarded by the synchronized method.
		if (values == null) {
			values = values();
		}
		// Integer division turns the hundreds digit into an index, e.g. 404/100-1 = 3, which is
		// CLIENT_ERROR; 99 gives -1 and 600 gives 5, and both map to UNKNOWN.
		final int i = statusCode / 100 - 1;
		return (i >= 0 && i <= 4) ? values[i] : UNKNOWN;
	}

}
