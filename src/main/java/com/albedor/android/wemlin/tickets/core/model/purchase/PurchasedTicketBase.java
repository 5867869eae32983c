/*
 * Abstract base for purchased tickets that adds validity dates, a ticket code, a price and a type
 * name to the class, price type and special flag held by Ticket. The validity dates are private
 * and read only through overridable getters, which MultiCardTicket replaces with the dates of its
 * latest stamp.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.Ticket;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import java.util.Date;

public abstract class PurchasedTicketBase extends Ticket {

    /**
     * The Date objects are stored and returned as given, so callers share the same instances.
     */
    private final Date validFrom;

    private final Date validTo;

    public final TicketCode code;

    public final float price;

    public final String typeName;

    protected PurchasedTicketBase(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom,
        Date validTo, TicketCode code, float price, String typeName) {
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

    @Override
    public String toString() {
        // Reads the fields directly instead of calling the getters, so overridden getValidFrom and
        // getValidTo do not change this text.
        return super.toString() + ", validFrom=" + validFrom + ", validTo=" + validTo + ", code=" + code
            + ", price=" + price + ", typeName=" + typeName;
    }
}
