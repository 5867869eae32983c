/*
 * Purchased ticket with a public, mutable station field that no constructor sets, so it stays null
 * until assigned. The protected constructor only forwards the base ticket fields.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public class StationTicketBase extends PurchasedTicketBase {

    /**
     * Distinct from StationTicket's final startStation, and never assigned in this class.
     */
    public StationInfo station;

    protected StationTicketBase(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
    }
}
