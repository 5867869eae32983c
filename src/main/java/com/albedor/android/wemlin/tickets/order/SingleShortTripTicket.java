/*
 * Variant of the short trip order ticket that adds no state; it inherits the key and the text form
 * and overrides only withPriceType.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * A Single Short Trip ticket.
 */
public class SingleShortTripTicket extends ShortTripTicket {

    public SingleShortTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation) {
        super(ticketClass, priceType, special, startStation);
    }

    @Override
    public OrderTicket withPriceType(PriceType priceType) {
        // Builds this subclass rather than the parent, so a price-type variant is still a single
        // short trip ticket.
        return new SingleShortTripTicket(getTicketClass(), priceType, isSpecial(), getStartStation());
    }
}
