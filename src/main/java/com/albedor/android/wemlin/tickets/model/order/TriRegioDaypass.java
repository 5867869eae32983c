/*
 * TriRegio day pass order item with only BaseTicket's state. It declares serialization version 1.
 * Its private constructor means only this class's code, such as withPriceType, can build
 * instances.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.io.Serializable;

/**
 * Represents a TriRegio day pass order item.
 */
public final class TriRegioDaypass extends BaseTicket implements Versioned, Serializable {

	/**
	 * Constructor of tri rego.
	 */
	private TriRegioDaypass(final TicketClass ticketClassArg,
							final PriceType priceTypeArg,
							final boolean isDiscountedTicketArg,
							final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, isDiscountedTicketArg, startStationArg);
	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// The copy takes the class, special flag and start station, then special2 by hand;
		// validated, zoneSet and numberOfTickets keep their defaults.
		TriRegioDaypass otherTicket =
				new TriRegioDaypass(ticketClass, otherPriceType, special, startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}

	@Override
	public final String getTypeName() {
		return "TriRegioDaypass";
	}

	@Override
	public final String toString() {
		// Wraps the inherited text, so the start station and ticket count appear inside the
		// braces.
		return "TriRegioDaypass{" +
				super.toString() +
				'}';
	}

	@Override
	public final int getVersion() { return 1; }

}
