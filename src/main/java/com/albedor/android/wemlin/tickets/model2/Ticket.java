package com.albedor.android.wemlin.tickets.model2;

import java.io.Serializable;

/**
 * Base class of a ticket
 */
@SuppressWarnings("serial")
public abstract class Ticket implements Serializable {

	/** the ticket class, can be changed later */
	public TicketClass ticketClass;

	/** the price type of this ticket */
	public final PriceType priceType;

	/** if this ticket is special */
	public final boolean special;

	public Ticket(final TicketClass ticketClass, final PriceType priceType, final boolean special) {
		this.ticketClass = ticketClass;
		this.priceType = priceType;
		this.special = special;
	}

	@Override
	public String toString() {
		return "ticketClass=" + ticketClass + ", priceType=" + priceType + ", special=" + special;
	}

}
