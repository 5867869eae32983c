/*
 * Adds nothing. Its inherited toString still prints the PurchasedShortTripTicket label.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

public final class PurchasedShortTripTicketSubtype extends PurchasedShortTripTicket {

}
