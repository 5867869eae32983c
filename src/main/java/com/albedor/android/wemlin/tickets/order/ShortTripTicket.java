/*
 * Short trip order ticket with a start station and no zones or end station. Its key is a fixed
 * string, and copy and withPriceType build new instances from the current fields, leaving the
 * ticket count behind.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * A Short Trip ticket.
 * <p/>
 * It has a start station but no end station.
 */
public class ShortTripTicket extends TicketWithStartStation {

    public ShortTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation) {
        super(ticketClass, priceType, special, startStation);
    }

    @Override
    public OrderTicket copy() {
        return new ShortTripTicket(getTicketClass(), getPriceType(), isSpecial(), getStartStation());
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        return new ShortTripTicket(getTicketClass(), priceType, isSpecial(), getStartStation());
    }

    @Override
    public String getKey() {
        // Constant key, so each instance of this class maps to the same key whatever its station,
        // ticket class or price type.
        return "ShortTripTicket";
    }

    @Override
    public String toString() {
        return "OrderShortTripTicket{" + super.toString() + "}";
    }
}
