/*
 * Serializable route entry from a route query, holding display text, price, ticket type, level
 * code, zone descriptor and description; toString lists all of these except description.
 */
package com.albedor.android.wemlin.tickets.rest.response;

import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.TicketType;

import java.io.Serializable;

/**
 * Rest route response on route purchase.
 */
public final class Route implements Serializable {
    public final String displayText;
    private final float price;
    public final TicketType type;
    /**
     * A boxed Integer, so the level code may be null.
     */
    public final Integer levelCode;
    public final Descriptor zoneDescriptor;
    public final String description;

    /**
     * Fields are assigned once here and nothing is checked, so null values pass through unchanged.
     */
    public Route(final String displayText, final float price, final TicketType type, final Integer levelCode, final Descriptor zoneDescriptor, final String description) {
        this.displayText = displayText;
        this.price = price;
        this.type = type;
        this.levelCode = levelCode;
        this.zoneDescriptor = zoneDescriptor;
        this.description = description;
    }

    @Override
    public final String toString() {
        return "Route{" +
                "displayText='" + displayText + '\'' +
                ", price=" + price +
                ", type=" + type +
                ", levelCode=" + levelCode +
                ", zoneDescriptor=" + zoneDescriptor +
                '}';
    }
}
