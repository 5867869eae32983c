/*
 * Zone ticket that adds a zone descriptor to the station ticket and reports version 5. Its
 * constructor takes the start station before the descriptor, the reverse of the day-pass and night
 * tickets, so callers must mind the argument order.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public class PurchasedZoneTicket extends StationTicket implements Versioned {

    public final Descriptor zoneDescriptor;

    public PurchasedZoneTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, StationInfo startStation,
        Descriptor zoneDescriptor) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zoneDescriptor = zoneDescriptor;
    }

    @Override
    public String toString() {
        // Uses the descriptor's toString rather than describe(), and the constructor does not
        // check zoneDescriptor, so a null descriptor makes this throw NullPointerException.
        return "PurchasedZoneTicket{" + super.toString() + ", zones=" + zoneDescriptor.toString() + "}";
    }

    @Override
    public final int getVersion() {
        return 5;
    }
}
