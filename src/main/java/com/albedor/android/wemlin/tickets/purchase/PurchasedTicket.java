/*
 * Abstract base for bought tickets. On top of ticket class, price type and special flag it keeps
 * the validity dates, the ticket code as a string array, the price and a display type name, all
 * final and set once in the constructor. Subclasses add station or zone data and build their
 * toString by appending to this text.
 */
package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.Ticket;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

import java.util.Arrays;
import java.util.Date;

/**
 * Describes a purchased ticket.
 */
public abstract class PurchasedTicket extends Ticket {
    /**
     * When the ticket becomes valid.
     */
    private final Date validFrom;

    /**
     * When the ticket expires.
     */
    private final Date validTo;

    /**
     * Ticket code.
     */
    private final String[] code;

    /**
     * Price of the ticket.
     */
    private final float price;

    /**
     * Display name of the ticket type.
     */
    private final String typeName;

    /**
     * The date and array references are stored as given, with no copy, so later changes made
     * through them also show in this ticket.
     */
    protected PurchasedTicket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, String[] code, float price, String typeName) {
        super(ticketClass, priceType, special);
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.code = code;
        this.price = price;
        this.typeName = typeName;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String[] getCode() {
        return code;
    }

    public float getPrice() {
        return price;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the code elements, e.g. [A, B], where plain concatenation would
        // print only the array's identity.
        return super.toString() + ", validFrom=" + validFrom + ", validTo=" + validTo + ", code=" + Arrays.toString(code) + ", price=" + price + ", typeName=" + typeName;
    }
}
