/*
 * Abstract base for order tickets bound to a start station, extended by the zone, day pass and
 * short trip tickets in this package; subclasses read the station through the getter when they
 * build copies.
 */
package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * Describes a ticket with a start station.
 */
abstract public class TicketWithStartStation extends OrderTicket {
    private StationInfo startStation;

    public TicketWithStartStation(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation) {
        super(ticketClass, priceType, special);
        this.startStation = startStation;
    }

    public StationInfo getStartStation() {
        return startStation;
    }

    /**
     * A replaced station is used by later copy and withPriceType calls, since those read it
     * through getStartStation.
     */
    public void setStartStation(StationInfo startStation) {
        this.startStation = startStation;
    }

    @Override
    public String toString() {
        return super.toString() + ", startStation=" + startStation;
    }
}
