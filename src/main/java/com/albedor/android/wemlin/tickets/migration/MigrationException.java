package com.albedor.android.wemlin.tickets.migration;

/**
 * This exception should be thrown if a migration fails.
 * 
 * 
 */
@SuppressWarnings("serial")
public class MigrationException extends Exception {

	/**
	 * Wraps the cause so callers get a single checked type for any migration failure.
	 */
	public MigrationException(String string, Exception exception) {
		super(string, exception);
	}

}
