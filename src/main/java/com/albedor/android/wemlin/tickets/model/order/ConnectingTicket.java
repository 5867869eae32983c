/*
 * Connecting ticket order item with no station. A copy for another price type keeps only the
 * ticket class and the special flag, so its numberOfTickets starts at zero.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;

/**
 * Represents a connecting ticket order item.
 */
public final class ConnectingTicket extends Ticket {

	/**
	 * Constructor.
	 */
	public ConnectingTicket(final TicketClass ticketClassArg,
							final PriceType priceTypeArg, final boolean specialArg) {
		super(ticketClassArg, priceTypeArg, specialArg);
	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// The count is not passed on, so the caller must set numberOfTickets on the copy.
		return new ConnectingTicket(ticketClass, otherPriceType, special);
	}

	@Override
	public final String getTypeName() {
		return "OrderConnectingTicket";
	}

}
