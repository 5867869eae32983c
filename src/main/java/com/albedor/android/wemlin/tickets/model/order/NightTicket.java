/*
 * Night ticket order item tied to a zone Descriptor. The constructor is private, so instances are
 * built only inside this class, as in withPriceType. Both its type name and its string form embed
 * the descriptor.
 */
package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Represents a night ticket order item.
 */
public final class NightTicket extends BaseTicket {

	public final Descriptor zoneDescriptor;

	private NightTicket(final TicketClass ticketClassArg, final PriceType priceTypeArg,
						final boolean specialArg, final Descriptor zoneDescriptorArg,
						final StationInfo startStationArg) {
		super(ticketClassArg, priceTypeArg, specialArg, startStationArg);
		this.zoneDescriptor = zoneDescriptorArg;
	}

	@Override
	public final String getTypeName() {
		// Example: a ZoneSetDescriptor over all zones gives "NightTicket-ZoneSet-ALL_ZONES", since
		// joining that set returns the flag text.
		return "NightTicket-" + zoneDescriptor.describe();
	}

	@Override
	public final String toString() {
		// The "zoneSet=" label shows the descriptor, not the inherited zoneSet field.
		return "NightTicket {" +
				super.toString() +
				", zoneSet=" + this.zoneDescriptor.toString() +
				'}';
	}

	@Override
	public final Ticket withPriceType(final PriceType otherPriceType) {
		// Apart from the constructor arguments only special2 is copied; validated, zoneSet and
		// numberOfTickets keep their defaults.
		NightTicket otherTicket = new NightTicket(
				this.ticketClass, otherPriceType, this.special, this.zoneDescriptor, this.startStation);
		otherTicket.special2 = this.special2;
		return otherTicket;
	}

}
