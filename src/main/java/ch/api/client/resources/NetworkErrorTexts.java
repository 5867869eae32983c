/*
 * Supplies the texts of a network-error prompt through ErrorTextProvider. Each method resolves one
 * constant from NetworkErrorResources.Strings against the caller's Context, so the text comes from
 * that context's resources. No state is kept, and every call looks the string up again.
 */
package ch.api.client.resources;

import android.content.Context;

import ch.melrivel.integration.ErrorTextProvider;
import ch.api.client.resources.NetworkErrorResources.Strings;

public final class NetworkErrorTexts implements ErrorTextProvider {

	@Override public final String getCancelButtonText(final Context context) {
		return context.getString(Strings.nw_error_button_cancel);
	}

	@Override public final String getRetryButtonText(final Context context) {
		return context.getString(Strings.nw_error_button_retry);
	}

	@Override public final String getMessage(final Context context) {
		return context.getString(Strings.nw_error_message);
	}

	@Override public final String getTitle(final Context context) {
		return context.getString(Strings.nw_error_title);
	}

	@Override public final String getIndicatorMessage(final Context context) {
		return context.getString(Strings.nw_indicator_message);
	}
}
