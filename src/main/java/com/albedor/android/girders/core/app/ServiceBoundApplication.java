/*
 * Binds GirdersService when the application is created and, once connected, hands the service the
 * pending-key list. The connection callbacks keep the service reference current, and binding
 * starts in onCreate after super.onCreate with auto-creation.
 */
package com.albedor.android.girders.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.albedor.android.girders.core.GirdersService;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ServiceBoundApplication} is {@link android.app.Application} class binding {@link GirdersService} instance at
 * {@link #onCreate()} method. After binding service, items in {@code pendingKeys} are set to service instance.
 *
 */
public class ServiceBoundApplication extends ErrorHandlingApplication {

	private GirdersService cacheService;
	/**
	 * Handed to the service each time the connection is established, including reconnects.
	 */
	private List<String> pendingKeys = new ArrayList<String>();
	private int bindFlags = ServiceBindingConfig.flags;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			final GirdersService.LocalBinder binder = (GirdersService.LocalBinder) service;
			if (binder != null) {
				cacheService = binder.getService();
				if (cacheService != null) {
					cacheService.setPendingItems(pendingKeys);
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Cleared so the service is not used after its process dies; the binding can connect
			// again later.
			cacheService = null;
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		final Intent it = new Intent(this, GirdersService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(it, connection, Context.BIND_AUTO_CREATE);
	}

}
