/*
 * Purchased short trip ticket with a start station and nothing more; each constructor argument
 * goes straight to PurchasedTicketWithStartStation, and toString only wraps the parent text.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

import java.util.Date;

/**
 * A purchased short trip ticket with a start station.
 */
public class PurchasedShortTripTicket extends PurchasedTicketWithStartStation {
    /**
     * Unlike its abstract parent, this class can be built directly, and
     * SinglePurchasedShortTripTicket extends it.
     */
    public PurchasedShortTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

    @Override
    public String toString() {
        return "PurchasedShortTripTicket{" + super.toString() + "}";
    }
}
