/*
 * A long trip ticket carries nothing beyond a short trip ticket, so only its type tells the two
 * apart.
 */
package com.albedor.android.wemlin.tickets.model.ticket.order;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * A Long Trip ticket.
 */
public class LongTripTicket extends ShortTripTicket {

    public LongTripTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation) {
        // All four arguments reach the superclass unchanged, with no extra state or checks.
        super(ticketClass, priceType, special, startStation);
    }
}
