/*
 * Abstract serializable holder for a list of tickets of type T. toString prints the list itself,
 * or tickets=null when it is unset.
 */
package ch.tickets.core.api.shared.model.ticket;

import java.io.Serializable;
import java.util.List;

public abstract class TicketCollection<T extends Ticket> implements Serializable {
	public List<T> tickets;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("tickets=").append(tickets);
		sb.append('}');
		return sb.toString();
	}
}
