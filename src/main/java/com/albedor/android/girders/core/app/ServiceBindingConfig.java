package com.albedor.android.girders.core.app;

import android.content.Context;

/**
 * Flags with which {@link ServiceBoundApplication} binds its {@link com.albedor.android.girders.core.GirdersService}.
 */
public final class ServiceBindingConfig {

	/**
	 * BIND_AUTO_CREATE creates the service on binding if it is not already running.
	 */
	public static final int flags = Context.BIND_AUTO_CREATE;

	private ServiceBindingConfig() {
	}

}
