package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.Tickets;

import java.io.Serializable;
import java.util.List;

/**
 * An order. This is basically a list of tickets.
 */
public class Order extends Tickets<OrderTicket> implements Serializable {
    public Order(List<OrderTicket> tickets) {
        super(tickets);
    }

    public Order(OrderTicket... tickets) {
        super(tickets);
    }

    /**
     * Sums the numberOfTickets field rather than counting list entries.
     */
    public int getFullPriceCount() {
        return countTickets(PriceType.FULL);
    }

    public int getHalfPriceCount() {
        return countTickets(PriceType.HALF_PRICE);
    }

    /**
     * Returns the number of tickets of the first ticket with the given price type.
     */
    private int countTickets(PriceType ticketPriceType) {

        // An order with no ticket of the given price type yields 0.
        int numberOfTickets = 0;

        // Only the first ticket whose price type matches is added; the loop then stops, so later
        // entries with the same price type are never counted. With entries of 2 and 3 full-price
        // tickets this returns 2.
        for (OrderTicket ticket : getTickets()) {
            if (ticket.getPriceType().equals(ticketPriceType)) {
                numberOfTickets += ticket.getNumberOfTickets();
                break;
            }
        }

        return numberOfTickets;
    }

    @Override
    public String toString() {
        return "Order{" + super.toString() + "}";
    }
}
