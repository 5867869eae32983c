/*
 * Abstract serializable base for tickets, holding class, price type and a special flag. Its
 * toString gives the bare field list, which subclasses wrap under their own labels.
 */
package ch.tickets.core.api.shared.model.ticket;

import java.io.Serializable;

public abstract class Ticket implements Serializable {
	public TicketClass ticketClass;
	public PriceType priceType;
	public boolean special;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ticketClass=").append(ticketClass);
		sb.append(", priceType=").append(priceType);
		sb.append(", special=").append(special);
		return sb.toString();
	}
}
