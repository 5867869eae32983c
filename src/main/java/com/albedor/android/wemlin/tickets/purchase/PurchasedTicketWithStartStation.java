/*
 * Abstract purchased ticket that adds a final start station to PurchasedTicket and forwards every
 * other constructor argument unchanged; the short trip, zone and day pass purchases build on it.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

import java.util.Date;

/**
 * A purchased ticket with a start station but no stop station.
 */
public abstract class PurchasedTicketWithStartStation extends PurchasedTicket {
    private final StationInfo startStation;

    protected PurchasedTicketWithStartStation(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
        this.startStation = startStation;
    }

    public StationInfo getStartStation() {
        return startStation;
    }

    @Override
    public String toString() {
        // The station is appended after the PurchasedTicket fields, inside any wrapper a subclass
        // adds.
        return super.toString() + ", startStation=" + startStation;
    }
}
