/*
 * Holds integer string-resource identifiers in the nested Strings class. NetworkErrorTexts passes
 * them to Context.getString to fetch the network-error texts.
 */
package ch.api.client.resources;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class NetworkErrorResources {

	public static final class Strings {

		public static final int app_name = 2131165250;
		public static final int nw_error_button_cancel = 2131165424;
		public static final int nw_error_button_retry = 2131165425;
		public static final int nw_error_message = 2131165426;
		public static final int nw_error_title = 2131165427;
		public static final int nw_indicator_message = 2131165428;
	}
}
