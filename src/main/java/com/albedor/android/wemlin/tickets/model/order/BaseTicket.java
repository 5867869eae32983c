/*
 * Shared base for order items that start at a station: it keeps the start station together with a
 * zone set and the special2 and validated flags, which subclasses may copy by hand. A new instance
 * has zoneSet null and both flags false until a caller sets them.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Common properties of order items that have a start station.
 */
public abstract class BaseTicket extends Ticket {

	public StationInfo startStation;
	public TicketZoneSet zoneSet;
	public boolean special2;
	public boolean validated;

	public BaseTicket(final TicketClass ticketClassArg,
					  final PriceType priceTypeArg, final boolean isDiscountedTicketArg,
					  final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, isDiscountedTicketArg);
		this.startStation = startStationArg;
	}

	@Override
	public String toString() {
		// Extends the parent's text, which already ends in numberOfTickets, with the station's own
		// toString, e.g. "..., numberOfTickets=2, startStation=" followed by the station text.
		return super.toString() +
				", startStation=" + startStation;
	}

}
