/*
 * Order-side day pass ticket: a start-station ticket that also carries a zone descriptor, which
 * sets its key and its text form. copy and withPriceType build a fresh instance from the getters,
 * so the ticket count kept in OrderTicket is not carried over to the new ticket.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneDescriptor;

/**
 * A Day Pass Order Ticket with start station and zone set.
 */
public class DayPassTicket extends TicketWithStartStation {

    private final ZoneDescriptor zones;

    public DayPassTicket(TicketClass ticketClass, PriceType priceType, boolean special, ZoneDescriptor zoneDescriptor, StationInfo startStation) {
        super(ticketClass, priceType, special, startStation);
        this.zones = zoneDescriptor;
    }

    public ZoneDescriptor getZones() {
        return zones;
    }

    @Override
    public OrderTicket copy() {
        return new DayPassTicket(getTicketClass(), getPriceType(), isSpecial(), getZones(), getStartStation());
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        return new DayPassTicket(getTicketClass(), priceType, isSpecial(), getZones(), getStartStation());
    }

    @Override
    public String getKey() {
        // The key comes from the zone description alone, so two day passes with equal zones but
        // different start stations or price types get the same key; zones must not be null here.
        return "DayPassTicket-" + zones.describe();
    }

    @Override
    public String toString() {
        return "OrderDayPassTicket{" + super.toString() + ", zoneSet=" + zones.toString() + "}";
    }
}
