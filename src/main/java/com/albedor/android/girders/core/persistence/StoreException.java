/*
 * Checked exception carrying either a message or a wrapped cause for store failures.
 */
package com.albedor.android.girders.core.persistence;

public final class StoreException extends Exception {

	public StoreException(final String detailMessage) {
		super(detailMessage);
	}

	public StoreException(final Throwable throwable) {
		super(throwable);
	}

}
