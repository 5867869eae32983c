package com.albedor.android.wemlin.tickets.model.ticket;

/**
 * Indicates a problem in ticket handling
 */
@SuppressWarnings("serial")
public class TicketException extends RuntimeException {

	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public TicketException(String message) {
		super(message);
	}

}
