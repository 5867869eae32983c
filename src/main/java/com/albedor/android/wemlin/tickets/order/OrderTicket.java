package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.Ticket;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * A ticket in an order. It also has the number of tickets.
 */
abstract public class OrderTicket extends Ticket {

    /**
     * Defaults to 0, and subclass copy and withPriceType results start at 0 again. Nothing checks
     * for negative values.
     */
    private int numberOfTickets;

    public OrderTicket(TicketClass ticketClass, PriceType priceType, boolean special) {
        super(ticketClass, priceType, special);
    }


    public int getNumberOfTickets() {
        return numberOfTickets;
    }

    /**
     * Mutable, so the same ticket object shared between orders shares its count.
     */
    public void setNumberOfTickets(int numberOfTickets) {
        this.numberOfTickets = numberOfTickets;
    }

    @Override
    public String toString() {
        // Subclasses wrap this text in their own prefix and suffix.
        return super.toString() + ", numberOfTickets=" + numberOfTickets;
    }

    /**
     * Returns a copy of the original ticket with certain price type.
     *
     * @param priceType the price type.
     * @return the new OrderTicket.
     */
    public abstract OrderTicket withPriceType(PriceType priceType);

    /**
     * Returns a copy of the original ticket.
     *
     * @return the new OrderTicket.
     */
    public abstract OrderTicket copy();

    /**
     * Returns the unique key for given order ticket type.
     *
     * @return Ticket key
     */
    public abstract String getKey();
}
