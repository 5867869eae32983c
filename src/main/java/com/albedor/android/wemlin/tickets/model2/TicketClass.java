package com.albedor.android.wemlin.tickets.model2;

/**
 * Defines a ticket class
 */
public enum TicketClass {

	/** first class */
	FIRST,
	/** second class */
	SECOND;

}
