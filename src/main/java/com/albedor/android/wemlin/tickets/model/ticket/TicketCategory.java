/*
 * Groups order tickets into four categories. fromTicket chooses the category from the ticket's
 * runtime class.
 */
package com.albedor.android.wemlin.tickets.model.ticket;

import com.albedor.android.wemlin.tickets.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.ticket.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.order.OrderTicket;
import com.albedor.android.wemlin.tickets.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.order.ZoneTicket;

/**
 * Ticket are grouped to categories to ease handling
 */
public enum TicketCategory {

	/** short trip tickets */
	SHORT_TRIP,
	/** long trip tickets */
	LONG_TRIP,
	/** zone ticket */
	ZONE_TICKET,
	/** day pass ticket */
	DAY_PASS;

	public static TicketCategory fromTicket(OrderTicket ticket) {
		TicketCategory ticketCategory;
		// The checks run in this order, so a ticket that matches more than one type gets the first
		// category that fits.
		if (ticket instanceof LongTripTicket) {
			ticketCategory = LONG_TRIP;
		} else if (ticket instanceof ShortTripTicket) {
			ticketCategory = SHORT_TRIP;
		} else if (ticket instanceof ZoneTicket) {
			ticketCategory = ZONE_TICKET;
		} else if (ticket instanceof DayPassTicket) {
			ticketCategory = DAY_PASS;
		} else {
			// Unmapped ticket classes are rejected here. A null ticket fails every instanceof test
			// and then throws NullPointerException on getClass.
			throw new IllegalArgumentException("Ticket type for class '" + ticket.getClass().getSimpleName() + "' is not mapped");
		}
		return ticketCategory;
	}
}
