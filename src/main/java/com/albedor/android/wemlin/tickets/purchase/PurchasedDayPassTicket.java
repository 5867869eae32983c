/*
 * Purchased day pass that adds a zone descriptor to the purchased start-station ticket; the
 * validity dates, code, price and type name go to the parent constructors unchanged.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneDescriptor;

import java.util.Date;

/**
 * A purchased Day Pass ticket with start station and zone set.
 */
public class PurchasedDayPassTicket extends PurchasedTicketWithStartStation {
    private final ZoneDescriptor zones;

    public ZoneDescriptor getZones() {
        return zones;
    }

    public PurchasedDayPassTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName, ZoneDescriptor zoneDescriptor, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zones = zoneDescriptor;
    }

    @Override
    public String toString() {
        // Prints the zones' describe text rather than their toString, and throws
        // NullPointerException if zones is null.
        return "PurchasedDayPassTicket{" + super.toString() + ", zoneSet=" + zones.describe() + "}";
    }
}
