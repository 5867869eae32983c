/*
 * Day-pass ticket that adds a zone descriptor to the station ticket. toString wraps the station
 * ticket text in a labelled block and appends the descriptor's describe() output, and getVersion
 * reports 5 to the Versioned serialization contract.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public class PurchasedDayPassTicket extends StationTicket implements Versioned {

    public final Descriptor zoneDescriptor;

    public PurchasedDayPassTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, Descriptor zoneDescriptor,
        StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zoneDescriptor = zoneDescriptor;
    }

    @Override
    public String toString() {
        // Calls describe() on zoneDescriptor, and the constructor does not check it, so a null
        // descriptor makes this throw NullPointerException.
        return "PurchasedDayPassTicket{" + super.toString() + ", zoneSet=" + zoneDescriptor.describe() + "}";
    }

    @Override
    public final int getVersion() {
        // Declared final, so subclasses keep version 5.
        return 5;
    }
}
