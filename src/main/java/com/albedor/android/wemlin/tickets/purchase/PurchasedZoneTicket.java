/*
 * Purchased zone ticket that adds a final zone descriptor to the purchased start-station ticket;
 * its constructor takes the station before the descriptor, the reverse of PurchasedDayPassTicket.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneDescriptor;

import java.util.Date;

/**
 * A purchased zone ticket with start station and zone set.
 */
public class PurchasedZoneTicket extends PurchasedTicketWithStartStation {

    private final ZoneDescriptor zones;

    public PurchasedZoneTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName, StationInfo startStation, ZoneDescriptor zoneDescriptor) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zones = zoneDescriptor;
    }

    public ZoneDescriptor getZones() {
        return zones;
    }

    @Override
    public String toString() {
        // Calls zones.toString, so zones must be non-null when the ticket is printed; the day pass
        // prints describe instead.
        return "PurchasedZoneTicket{" + super.toString() + ", zones=" + zones.toString() + "}";
    }
}
