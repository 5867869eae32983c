package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;

/**
 * A ticket that is about to be sent as an order, with the number of tickets of its
 * price type.
 */
public abstract class Ticket extends com.albedor.android.wemlin.tickets.model2.Ticket {

	/**
	 * The number of tickets of this type.
	 */
	public int numberOfTickets;

	public Ticket(final TicketClass ticketClassArg,
				  final PriceType priceTypeArg, final boolean isDiscountedTicketArg) {
		super(ticketClassArg, priceTypeArg, isDiscountedTicketArg);
	}

	/**
	 * Creates a copy of this ticket for another priceType. Used by {@link PrototypeOrder}.
	 */
	public abstract Ticket withPriceType(PriceType otherPriceType);

	/**
	 * Returns the type name of the ticket.
	 */
	public abstract String getTypeName();

	@Override
	public String toString() {
		return super.toString() + ", numberOfTickets=" + this.numberOfTickets;
	}

}
