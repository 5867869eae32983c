package com.albedor.android.girders.core.app;

import android.app.Application;

/**
 * {@link BaseApplication} is base {@link Application} class keeping the first created instance in {@link #instance}. Is useful in
 * non-Android dependent classes, when there is need for context instance. {@link ErrorHandlingApplication} or
 * {@link ServiceBoundApplication} can be used instead.
 *
 */
public class BaseApplication extends Application {

	public static BaseApplication instance;

	public BaseApplication() {
		// Only the first constructed instance is kept; later instances never replace it.
		if (instance == null) {
			instance = this;

		}
	}

}
