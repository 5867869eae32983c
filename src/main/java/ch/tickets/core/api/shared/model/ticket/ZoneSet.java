/*
 * Zone coverage choices for a day pass, used by PurchasedDayPassTicket.
 */
package ch.tickets.core.api.shared.model.ticket;

public enum ZoneSet {
	ALL_ZONES,
	ZONES_10_11_13_15
}
