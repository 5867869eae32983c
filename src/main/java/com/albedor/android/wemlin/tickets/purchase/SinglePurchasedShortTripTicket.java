/*
 * Purchased single short trip ticket that adds no state or behaviour; it passes every argument to
 * PurchasedShortTripTicket and inherits its toString, so only its runtime type tells it apart.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

import java.util.Date;

/**
 * A purchased single short trip ticket.
 */
public class SinglePurchasedShortTripTicket extends PurchasedShortTripTicket {

    public SinglePurchasedShortTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }
}
