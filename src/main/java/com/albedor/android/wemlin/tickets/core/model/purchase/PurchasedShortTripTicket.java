/*
 * Short-trip ticket that forwards every constructor argument to StationTicket and adds only a
 * labelled toString and a version of 5. Both methods are inherited unchanged by
 * PurchasedBasicTicket, whose getVersion cannot differ because the method is final here.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public class PurchasedShortTripTicket extends StationTicket implements Versioned {

    public PurchasedShortTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

    @Override
    public String toString() {
        // PurchasedBasicTicket inherits this label unchanged.
        return "PurchasedShortTripTicket{" + super.toString() + "}";
    }

    @Override
    public final int getVersion() {
        return 5;
    }
}
