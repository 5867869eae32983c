package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;

/**
 * A pair of tickets. One for full price and one for
 * half price, both made from the same prototype.
 * Derives from Order.
 */
public class TicketPair extends Order {

    public TicketPair(OrderTicket prototype) {
        // The list order is fixed here: index 0 is full price and index 1 is half price. Both
        // tickets start with count 0.
        super(prototype.withPriceType(PriceType.FULL), prototype.withPriceType(PriceType.HALF_PRICE));
    }

    public OrderTicket getFullPriceTicket() {
        return getTickets().get(0);
    }

    public OrderTicket getHalfPriceTicket() {
        return getTickets().get(1);
    }

    /**
     * The full-price ticket stands for the pair's shared properties.
     */
    public OrderTicket getPrimaryTicket() {
        return getFullPriceTicket();
    }

    /**
     * Returns the ticket class.
     * 
     * @return The ticket class of the tickets.
     */
    public TicketClass getTicketClass() {
        // Reads only the full-price ticket, so a class set directly on the half-price ticket is
        // not reflected.
        return getPrimaryTicket().getTicketClass();
    }

    /**
     * Sets the ticket class of both tickets.
     * 
     * @param ticketClass the new ticket class
     */
    public void setTicketClass(TicketClass ticketClass) {
        // Both tickets are updated so the pair keeps one class.
        getFullPriceTicket().setTicketClass(ticketClass);
        getHalfPriceTicket().setTicketClass(ticketClass);
    }

    public void setNumberOfRegularTickets(int numberOfRegularTickets) {
        getFullPriceTicket().setNumberOfTickets(numberOfRegularTickets);
    }

    public void setNumberOfHalfPriceTickets(int numberHalfPriceTickets) {
        getHalfPriceTicket().setNumberOfTickets(numberHalfPriceTickets);
    }
}
