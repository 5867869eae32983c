package com.albedor.android.wemlin.tickets.model;

/**
 * Interface to enable message logging functionality
 */
public interface MessageLogger {

	/**
	 * Logs an info
	 * 
	 * @param tag
	 *            the tag
	 * @param message
	 *            the message
	 */
	public void logInfo(String tag, String message);

	/**
	 * Logs an error
	 * 
	 * @param tag
	 *            the tag
	 * @param message
	 *            the message
	 * @param exception
	 *            the exception causing this error, or <code>null</code> if no exception happened.
	 */
	public void logError(String tag, String message, Exception exception);

	/**
	 * Logs some debug info. Debug info should only be written if debug mode is enabled.
	 * 
	 * @param tag
	 *            the tag
	 * @param message
	 *            the message
	 */
	public void logDebug(String tag, String message);

}
