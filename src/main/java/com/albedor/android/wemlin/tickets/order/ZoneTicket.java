/*
 * Zone order ticket holding a start station and a required zone descriptor; the zones set its key
 * and its text form. copy and withPriceType pass the zones and the station to a new instance, and
 * the ticket count is not carried over.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneDescriptor;

/**
 * A zone order ticket with start station and zone set.
 */
public class ZoneTicket extends TicketWithStartStation {

    private final ZoneDescriptor zones;

    public ZoneTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation, ZoneDescriptor zoneDescriptor) {
        super(ticketClass, priceType, special, startStation);
        // Guava's checkNotNull throws NullPointerException for a null descriptor, so getKey and
        // toString can rely on zones being set.
        com.google.common.base.Preconditions.checkNotNull(zoneDescriptor);
        this.zones = zoneDescriptor;
    }

    @Override
    public OrderTicket copy() {
        return new ZoneTicket(getTicketClass(), getPriceType(), isSpecial(), getStartStation(), getZones());
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        return new ZoneTicket(getTicketClass(), priceType, isSpecial(), getStartStation(), getZones());
    }

    public ZoneDescriptor getZones() {
        return zones;
    }

    @Override
    public String getKey() {
        // Prefix plus zone description, so the key ignores the start station and the price type.
        return "ZoneTicket-" + zones.describe();
    }

    @Override
    public String toString() {
        return "OrderZoneTicket{" + super.toString() + ", zones=" + zones.toString() + "}";
    }
}
