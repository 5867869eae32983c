package com.albedor.android.wemlin.tickets.model2;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a non-empty list of tickets.
 *
 * @param <T> type of ticket.
 */
public abstract class TicketList<T extends Ticket> implements Serializable {

	/**
	 * List of tickets. Must not be empty.
	 */
	public List<T> tickets;

	/**
	 * Creates a ticket list with the tickets of the given list.
	 *
	 * @param ticketsArg must not be null or empty
	 */
	public TicketList(final List<T> ticketsArg) {
		// Rejects a null list and an empty one, keeping the list non-empty for subclasses that
		// index into it.
		com.google.common.base.Preconditions.checkNotNull(ticketsArg);
		com.google.common.base.Preconditions.checkArgument(ticketsArg.size() > 0);

		// The list is kept by reference, not copied.
		this.tickets = ticketsArg;
	}

	/**
	 * Creates a ticket list with tickets provided as arguments.
	 * @param ticketsArg must not be null or empty
	 */
	public TicketList(final T... ticketsArg) {
		// Varargs are wrapped into a list before the same checks run.
		this(com.google.common.collect.Lists.newArrayList(ticketsArg));
	}

	@Override
	public String toString() {
		return "tickets=" + this.tickets + "}";
	}

}
