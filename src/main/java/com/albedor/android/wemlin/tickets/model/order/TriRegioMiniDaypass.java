/*
 * TriRegio mini day pass order item with only BaseTicket's state. It declares serialization
 * version 1. Its private constructor leaves construction to this class's own code, which is
 * withPriceType.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.io.Serializable;

/**
 * Represents a TriRegio mini day pass order item.
 */
public final class TriRegioMiniDaypass extends BaseTicket implements Versioned, Serializable {

	/**
	 * Constructor of tri rego.
	 */
	private TriRegioMiniDaypass(final TicketClass ticketClassArg,
								final PriceType priceTypeArg,
								final boolean isDiscountedTicketArg,
								final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, isDiscountedTicketArg, startStationArg);
	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// Copies the class, special flag and start station, then special2; validated, zoneSet and
		// numberOfTickets stay at their defaults on the new item.
		TriRegioMiniDaypass otherTicket =
				new TriRegioMiniDaypass(ticketClass, otherPriceType, special, startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}

	@Override
	public final String getTypeName() {
		return "TriRegioMiniDaypass";
	}

	@Override
	public final String toString() {
		// Wraps the inherited text, which ends with the start station, in braces.
		return "TriRegioMiniDaypass{" +
				super.toString() +
				'}';
	}

	@Override
	public final int getVersion() { return 1; }

}
