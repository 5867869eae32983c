package com.albedor.android.wemlin.tickets.model.order;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Purchasable zone ticket.
 */
public final class OrderZoneTicket extends BaseTicket implements Versioned {

    /**
     * Never null; both constructors reject a null descriptor after the superclass has been built.
     */
    public final Descriptor zoneDescriptor;

    public final Integer levelCode;

    /**
     * Creates a zone ticket.
     * 
     * @param ticketClass ticket class
     * @param priceType price type
     * @param special whether special
     * @param startStation starting station
     * @param zoneDescriptor zones
     */
    public OrderZoneTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation, Descriptor zoneDescriptor) {
        super(ticketClass, priceType, special, startStation);
        Preconditions.checkNotNull(zoneDescriptor);
        this.zoneDescriptor = zoneDescriptor;
        // Without a level code the field stays null, so readers must handle a missing level.
        levelCode = null;
    }

    /**
     * Creates a zone ticket with a level code.
     * 
     * @param ticketClass ticket class
     * @param priceType price type
     * @param special whether special
     * @param startStation starting station
     * @param zoneDescriptor zones
     * @param levelCode level code
     */
    public OrderZoneTicket(TicketClass ticketClass, PriceType priceType, boolean special, StationInfo startStation, Descriptor zoneDescriptor, Integer levelCode) {
        super(ticketClass, priceType, special, startStation);
        Preconditions.checkNotNull(zoneDescriptor);
        this.zoneDescriptor = zoneDescriptor;
        this.levelCode = levelCode;
    }

    /**
     * Returns a copy of this ticket with the given price type.
     */
    @Override
    public final Ticket withPriceType(PriceType newPriceType) {
        // Every field is carried over except the price type; special2, validated and zoneSet are
        // copied by hand because the constructor does not take them.
        final OrderZoneTicket clone = new OrderZoneTicket(ticketClass, newPriceType, special, startStation, zoneDescriptor, levelCode);
        clone.special2 = special2;
        clone.validated = validated;
        clone.zoneSet = zoneSet;
        return clone;
    }

    @Override
    public final String getTypeName() {
        // The type name embeds the zone description, so two zone tickets differing only in zones
        // get different type names.
        return "ZoneTicket-" + zoneDescriptor.describe();
    }

    @Override
    public final String toString() {
        return "OrderZoneTicket{" + super.toString() + ", zones=" + zoneDescriptor.toString() + "}";
    }

    @Override
    public final int getVersion() {
        // Serialization version of this class; a change to the stored fields would need a new
        // number.
        return 0;
    }
}
