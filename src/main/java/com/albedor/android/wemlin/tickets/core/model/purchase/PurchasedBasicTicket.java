/*
 * Adds no state or behaviour to the short-trip ticket and passes every constructor argument
 * straight through. It therefore inherits the short-trip toString label and the final getVersion
 * value of 5, so it cannot report a version of its own.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public class PurchasedBasicTicket extends PurchasedShortTripTicket {

    public PurchasedBasicTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }
}
