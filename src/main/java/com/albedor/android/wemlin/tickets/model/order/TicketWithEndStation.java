/*
 * Order item defined by a required end station instead of a start station. Its type name joins a
 * fixed prefix with the station's id, so items for different end stations get different type
 * names.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents an order item with an end station.
 */
public final class TicketWithEndStation extends Ticket {

	public StationInfo endStation;

	/**
	 * Constructor.
	 */
	public TicketWithEndStation(final TicketClass ticketClassArg,
								final PriceType priceTypeArg, final boolean specialArg,
								final StationInfo endStationArg) {
		super(ticketClassArg, priceTypeArg, specialArg);
		// Guava's checkNotNull throws NullPointerException here after the superclass constructor
		// has run, so a new instance always has an end station.
		com.google.common.base.Preconditions.checkNotNull(endStationArg);

		this.endStation = endStationArg;

	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// The copy gets the same end station; numberOfTickets is not passed and starts at zero.
		return new TicketWithEndStation(
				ticketClass, otherPriceType, special, endStation);
	}

	@Override
	public final String getTypeName() {
		// Example: for a station whose id is X the result is "OrderTicketWithEndStation-X".
		return typeName() + "-" + endStation.id;
	}

	/**
	 * Static so the prefix is available without an instance.
	 */
	public static String typeName() {
		return "OrderTicketWithEndStation";
	}

}
