/*
 * Short trip order item with a start station and no zone descriptor. The class is not final, and
 * LongTripTicket extends it. Because getTypeName is final, every subclass reports
 * "ShortTripTicket", while the copy, string form and version can be overridden.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a short trip order item.
 */
public class ShortTripTicket extends BaseTicket implements Versioned {

	/**
	 * Constructor.
	 */
	public ShortTripTicket(final TicketClass ticketClassArg,
						   final PriceType priceTypeArg, final boolean specialArg,
						   final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);
	}

	@Override
	public Ticket withPriceType(final PriceType otherPriceType) {
		// Copies the class, special flag and start station, then special2. A subclass must
		// override this method, or its copies become plain ShortTripTickets.
		ShortTripTicket otherTicket =
				new ShortTripTicket(this.ticketClass, otherPriceType, this.special, this.startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}

	@Override
	public final String getTypeName() {
		return "ShortTripTicket";
	}

	@Override
	public String toString() {
		// Subclasses inherit this prefix unless they override toString.
		return "OrderShortTripTicket{" +
				super.toString() +
				'}';
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
