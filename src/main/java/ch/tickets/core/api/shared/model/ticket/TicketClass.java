/*
 * Travel class of a ticket, first or second, held by Ticket.
 */
package ch.tickets.core.api.shared.model.ticket;

public enum TicketClass {
	FIRST,
	SECOND
}
