/*
 * Order ticket tied to an end station instead of a start station. The station sets its key and is
 * passed on by copy and withPriceType, which do not carry over the ticket count.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * Describes a ticket with an end station.
 */
public class TicketWithEndStation extends OrderTicket {
    private StationInfo endStation;

    public TicketWithEndStation(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo endStation) {
        super(ticketClass, priceType, special);
        this.endStation = endStation;
    }

    public StationInfo getEndStation() {
        return endStation;
    }

    @Override
    public OrderTicket copy() {
        return new TicketWithEndStation(getTicketClass(), getPriceType(), isSpecial(), getEndStation());
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        return new TicketWithEndStation(getTicketClass(), priceType, isSpecial(), getEndStation());
    }

    @Override
    public String getKey() {
        // Joins the static type name and the station id with a dash, e.g. id 42 gives
        // "OrderTicketWithEndStation-42"; endStation must not be null.
        return getTypeName() + "-" + endStation.getId();
    }

    public static String getTypeName() {
        return "OrderTicketWithEndStation";
    }
}
