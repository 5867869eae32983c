package com.albedor.android.wemlin.tickets.model;

/**
 * Allows to get the current time in milliseconds.
 */
public interface TimeSource {

	/**
	 * Gets the time in millis
	 * 
	 * @return the time in milliseconds
	 */
	public long getTimeMillis();

}
