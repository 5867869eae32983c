package com.albedor.android.wemlin.tickets.model.ticket;

/**
 * Defines a ticket class
 */
public enum TicketClass {

	/** first class */
	FIRST,
	/** 2nd class */
	SECOND;

}
