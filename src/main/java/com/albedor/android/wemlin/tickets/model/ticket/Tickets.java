/*
 * Serializable holder for the tickets of one ticket subtype. Its constructors require at least one
 * ticket.
 */
package com.albedor.android.wemlin.tickets.model.ticket;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Abstract implementation of the ticket model.
 */
@SuppressWarnings("serial")
public abstract class Tickets<T extends Ticket> implements Serializable {

	/** the tickets the user ordered */
	private List<T> tickets;

	public Tickets(List<T> tickets) {
		Preconditions.checkNotNull(tickets);
		// An empty list is rejected with IllegalArgumentException.
		Preconditions.checkArgument(tickets.size() > 0);
		this.tickets = tickets;
	}

	/**
	 * The varargs are copied into a new ArrayList before the list checks run.
	 */
	public Tickets(T... ticketArray) {
		this(Lists.newArrayList(ticketArray));
	}

	public List<T> getTickets() {
		// Returns the stored list itself, so changes made by callers show up in this object.
		return tickets;
	}

	public void setTickets(List<T> tickets) {
		this.tickets = tickets;
	}

	@Override
	public String toString() {
		return "tickets=" + tickets + "}";
	}

}
