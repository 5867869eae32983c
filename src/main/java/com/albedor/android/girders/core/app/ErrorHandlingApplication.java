/*
 * Installs a process-wide uncaught exception handler when the application is constructed; it logs
 * the failing thread's name and stack trace, then passes the exception to the handler installed
 * before it.
 */
package com.albedor.android.girders.core.app;

import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Error handling {@link android.app.Application} class adding exception logger to default {@link Thread} exception handler.
 *
 */
public class ErrorHandlingApplication extends BaseApplication {

	public ErrorHandlingApplication() {
		// Captured before replacement so the previous crash handling still runs after logging.
		final UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(final Thread thread, final Throwable ex) {
				Log.e("ErrorHandlingApp", "Thread: " + thread.getName() + " has an uncaught exception.", ex);
				defaultHandler.uncaughtException(thread, ex);
			}

		});
	}

}
