/*
 * Abstract ticket that adds a fixed start station and a public, mutable validated flag on top of
 * StationTicketBase. Its toString appends the start station to the inherited text, so every
 * concrete station ticket here ends its text with that station.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import java.util.Date;

public abstract class StationTicket extends StationTicketBase {

    /**
     * Whether the ticket has been validated.
     */
    public boolean validated;
    /**
     * Set once at construction, separately from the mutable station field inherited from
     * StationTicketBase.
     */
    public final StationInfo startStation;

    public StationTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName, StationInfo startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
        this.startStation = startStation;
    }

    @Override
    public String toString() {
        return super.toString() + ", startStation=" + startStation;
    }
}
