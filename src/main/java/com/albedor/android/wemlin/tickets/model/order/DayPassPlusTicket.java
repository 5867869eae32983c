/*
 * Day pass plus order item built on BaseTicket with no fields of its own. Its constructor is
 * private, so only code in this class, such as withPriceType, can construct it.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a day pass plus order item.
 */
public final class DayPassPlusTicket extends BaseTicket {

	/**
	 * Constructor.
	 */
	private DayPassPlusTicket(final TicketClass ticketClassArg,
							  final PriceType priceTypeArg, final boolean specialArg,
							  final StationInfo startStationArg) {

		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);

	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// Only the class, special flag and start station carry over; special2, validated, zoneSet
		// and numberOfTickets keep their Java defaults on the copy.
		return new DayPassPlusTicket(
				ticketClass, otherPriceType, special, startStation);
	}

	@Override
	public final String getTypeName() {
		return "OrderDayPassPlusTicket";
	}

}
