/*
 * Station ticket with no fields of its own that forwards all constructor arguments to
 * StationTicket, reports version 5, and also declares Serializable. It keeps the inherited
 * toString, which lists the base ticket fields followed by the start station.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.io.Serializable;
import java.util.Date;

public class PurchasedStandardTicket extends StationTicket implements Versioned, Serializable {

    public PurchasedStandardTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

    @Override
    public final int getVersion() {
        return 5;
    }
}
