package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stations2.Station;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * Describes a ticket with an end station.
 */
public class TicketWithEndStation extends OrderTicket {
    private Station endStation;

    public TicketWithEndStation(TicketClass ticketClass, PriceType priceType, boolean special, Station endStation) {
        super(ticketClass, priceType, special);
        this.endStation = endStation;
    }

    public Station getEndStation() {
        return endStation;
    }

    @Override
    public OrderTicket copy() {
        return new TicketWithEndStation(getTicketClass(), getPriceType(), isSpecial(), getEndStation());
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        // The new ticket's count is 0, not this ticket's count.
        return new TicketWithEndStation(getTicketClass(), priceType, isSpecial(), getEndStation());
    }

    @Override
    public String getKey() {
        // Throws a NullPointerException if the ticket was built with a null end station.
        return getTypeName() + "-" + endStation.getId();
    }

    /**
     * Static, so the key prefix is the same for every instance.
     */
    public static String getTypeName() {
        return "OrderTicketWithEndStation";
    }
}
