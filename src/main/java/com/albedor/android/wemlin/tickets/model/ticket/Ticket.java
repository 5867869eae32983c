package com.albedor.android.wemlin.tickets.model.ticket;

import java.io.Serializable;

/**
 * Base class of a ticket
 */
@SuppressWarnings("serial")
public abstract class Ticket implements Serializable {

	/** the ticket class */
	private TicketClass ticketClass;

	/** the price type of this ticket */
	private final PriceType priceType;

	/** if this ticket is special */
	private final boolean special;

	/**
	 * The ticket class can be changed later through setTicketClass, but price type and special are
	 * fixed once set.
	 */
	public Ticket(TicketClass ticketClass, PriceType priceType, boolean special) {
		this.ticketClass = ticketClass;
		this.priceType = priceType;
		this.special = special;
	}

	public TicketClass getTicketClass() {
		return ticketClass;
	}

	public void setTicketClass(TicketClass ticketClass) {
		this.ticketClass = ticketClass;
	}

	public PriceType getPriceType() {
		return priceType;
	}

	public boolean isSpecial() {
		return special;
	}

	@Override
	public String toString() {
		return "ticketClass=" + ticketClass + ", priceType=" + priceType + ", special=" + special;
	}

}
