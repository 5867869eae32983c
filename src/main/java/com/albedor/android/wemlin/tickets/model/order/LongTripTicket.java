/*
 * Long trip order item that inherits ShortTripTicket's fields, type name, string form and version.
 * It only replaces the copy method, so that a copy stays a LongTripTicket.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a long trip order item.
 */
public final class LongTripTicket extends ShortTripTicket {

	/**
	 * Constructor.
	 */
	public LongTripTicket(final TicketClass ticketClassArg,
						  final PriceType priceTypeArg, final boolean specialArg,
						  final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);
	}

	/**
	 * Without this override the inherited copy would return a ShortTripTicket. special2 is carried
	 * over, while validated, zoneSet and numberOfTickets are not.
	 */
	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		final LongTripTicket otherTicket = new LongTripTicket(
				this.ticketClass, otherPriceType, this.special, this.startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}

	@Override
	public final int getVersion() {
		return 1;
	}
}
