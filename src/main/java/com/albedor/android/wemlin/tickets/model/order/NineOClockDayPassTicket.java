/*
 * Nine o'clock day pass order item tied to a zone Descriptor. The private constructor leaves
 * construction to this class's own code, which is withPriceType. The descriptor's describe text
 * makes up the type name suffix, and its toString text goes into the string form.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a nine o'clock day pass order item.
 */
public final class NineOClockDayPassTicket extends BaseTicket {

	public final Descriptor zoneDescriptor;

	/** Nine O'clock Day Pass */
	private NineOClockDayPassTicket(final TicketClass ticketClassArg, final PriceType priceTypeArg,
									final boolean specialArg, final Descriptor zoneDescriptorArg,
									final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);
		this.zoneDescriptor = zoneDescriptorArg;
	}

	@Override
	public final String getTypeName() {
		// Example: an AgencyListDescriptor with one agency "A" and no zone parts gives
		// "NineOClockDayPassTicket-Zones: [[agency: A, ZoneSet-0]]".
		return "NineOClockDayPassTicket-" + zoneDescriptor.describe();
	}

	@Override
	public final String toString() {
		// The "zoneSet=" label prints the descriptor, not BaseTicket's zoneSet field.
		return "OrderNineOClockDayPassTicket{" +
				super.toString() +
				", zoneSet=" + this.zoneDescriptor.toString() +
				'}';
	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// Besides the constructor arguments only special2 is copied; validated, zoneSet and
		// numberOfTickets keep their defaults.
		NineOClockDayPassTicket otherTicket = new NineOClockDayPassTicket(
				this.ticketClass, otherPriceType, this.special, this.zoneDescriptor, this.startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}
}
