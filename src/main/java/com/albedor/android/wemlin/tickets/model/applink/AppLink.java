package com.albedor.android.wemlin.tickets.model.applink;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;

/**
 * Model for a config based app link
 */
public final class AppLink {

	/** the name of the link */
	public final TrilingualText name;
	/** the url to display */
	public final String url;
	/** the package name to open */
	public final String packageName;
	/** the market url to use if app is missing */
	public final String marketUrl;
	/** the intent action to open if the app is available */
	public final String action;
	/** the intent parameters to send if the app is available */
	public final String intentParameters;
	/** the parameter to set the start station */
	public final String startStationParameterName;

	public AppLink(TrilingualText name, String url, String packageName, String marketUrl, String action,
			String intentParameters, String startStationParameterName) {
		// A name is required, and at least one of url or packageName must be given; otherwise
		// there is nothing to open.
		Preconditions.checkNotNull(name);
		Preconditions.checkArgument(url != null || packageName != null);
		this.name = name;
		this.url = url;
		this.packageName = packageName;
		this.marketUrl = marketUrl;
		this.action = action;
		this.intentParameters = intentParameters;
		this.startStationParameterName = startStationParameterName;
	}

}
