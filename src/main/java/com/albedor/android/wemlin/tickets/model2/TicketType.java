package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.wemlin.tickets.model.order.DayPassPlusTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.model.order.NightTicket;
import com.albedor.android.wemlin.tickets.model.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TriRegioDaypass;
import com.albedor.android.wemlin.tickets.model.order.TriRegioMiniDaypass;

/**
 * Ticket types as the server names them.
 */
public enum TicketType {

	SHORT_TRIP,
	LONG_TRIP,
	ZONE_TICKET,
	CONNECTION_TICKET,
	DAY_PASS,
	CONNECTION_DAY_PASS,
	NIGHT_TICKET,
	NINE_O_CLOCK_TICKET,
	MINI_DAY_PASS,
	TRIREGIO_DAY_PASS,
	DAY_PASS_PLUS;

	/**
	 * The ticket type to order for the given order ticket; a validated zone ticket or day pass is
	 * a connecting one.
	 */
	public static TicketType fromOrderTicket(final Ticket ticket) {
		final TicketType ticketType;
		// LongTripTicket is checked before ShortTripTicket, which it extends.
		if (ticket instanceof LongTripTicket) {
			ticketType = LONG_TRIP;
		} else if (ticket instanceof ShortTripTicket) {
			ticketType = SHORT_TRIP;
		} else if (ticket instanceof OrderZoneTicket) {
			ticketType = ((OrderZoneTicket) ticket).validated ? CONNECTION_TICKET : ZONE_TICKET;
		} else if (ticket instanceof DayPassTicket) {
			ticketType = ((DayPassTicket) ticket).validated ? CONNECTION_DAY_PASS : DAY_PASS;
		} else if (ticket instanceof NightTicket) {
			ticketType = NIGHT_TICKET;
		} else if (ticket instanceof NineOClockDayPassTicket) {
			ticketType = NINE_O_CLOCK_TICKET;
		} else if (ticket instanceof TriRegioMiniDaypass) {
			ticketType = MINI_DAY_PASS;
		} else if (ticket instanceof TriRegioDaypass) {
			ticketType = TRIREGIO_DAY_PASS;
		} else if (ticket instanceof DayPassPlusTicket) {
			ticketType = DAY_PASS_PLUS;
		} else {
			throw new IllegalArgumentException("Ticket type for class '" + ticket.getClass().getSimpleName() + "' is not mapped");
		}
		return ticketType;
	}
}
