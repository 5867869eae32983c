/*
 * Day pass order item whose zones come from a Descriptor and which may carry a nullable level
 * code. Its copy for another price type keeps more state than most sibling order items do, adding
 * validated and zoneSet. Its type name embeds the descriptor's short description, so day passes
 * with different zone descriptors report different type names. It declares serialization version
 * 1.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a day pass order item.
 */
public final class DayPassTicket extends BaseTicket implements Versioned {

	/**
	 * Both getTypeName and toString call methods on this descriptor, so it must be non-null for
	 * them.
	 */
	public final Descriptor zoneDescriptor;
	public Integer levelCode;

	/** Day Pass Ticket */
	public DayPassTicket(final TicketClass ticketClassArg, final PriceType priceTypeArg,
						 final Descriptor zoneDescriptorArg,
						 final StationInfo startStationArg) {
		// This short form always sets the special flag to false and leaves levelCode null.
		super(ticketClassArg, priceTypeArg, false, startStationArg);
		this.zoneDescriptor = zoneDescriptorArg;
		this.levelCode = null;
	}

	public DayPassTicket(final TicketClass ticketClassArg, final PriceType priceTypeArg,
						 final boolean specialArg,
						 final Descriptor zoneDescriptorArg,
						 final StationInfo startStationArg,
						 final Integer levelCodeArg) {

		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);
		this.zoneDescriptor = zoneDescriptorArg;
		this.levelCode = levelCodeArg;
	}


	@Override
	public final Ticket withPriceType(
			final PriceType otherPriceType) {
		// special2, validated and zoneSet are set after construction because no constructor takes
		// them; numberOfTickets is not copied and starts at zero.
		DayPassTicket otherTicket = new DayPassTicket(
				ticketClass, otherPriceType, special, zoneDescriptor, startStation, levelCode);
		otherTicket.special2 = this.special2;
		otherTicket.validated = this.validated;
		otherTicket.zoneSet = this.zoneSet;
		return otherTicket;
	}

	@Override
	public final String getTypeName() {
		// Example: with a ZoneSetDescriptor for zones 10 and 11 this yields
		// "DayPassTicket-ZoneSet-10;11".
		return "DayPassTicket-" + zoneDescriptor.describe();
	}

	@Override
	public final String toString() {
		// The "zoneSet=" label prints the zone descriptor, not the inherited zoneSet field.
		return "OrderDayPassTicket{" +
				super.toString() +
				", zoneSet=" + zoneDescriptor.toString() +
				'}';
	}

	@Override
	public final int getVersion() {
		return 1;
	}
}
