/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.albedor.android.wemlin.tickets.error;

public final class ServiceFailureException extends RuntimeException {

	public ServiceFailureException(String a_message) {
		super(a_message);
	}

}
