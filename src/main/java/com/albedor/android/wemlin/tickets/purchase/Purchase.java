package com.albedor.android.wemlin.tickets.purchase;

import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.Tickets;

import java.util.List;

/**
 * A Purchase is a purchased order: a list of purchased tickets
 * with a unique order id.
 */
public class Purchase extends Tickets<PurchasedTicket> {
    /**
     * The unique order id.
     */
    private final String orderId;
    /**
     * Server time as returned by the purchase.
     */
    private final long serverTime;
    /**
     * System time when it's stored, in ms.
     */
    private final long systemTimeWhenStored;

    /**
     * Constructor using individual tickets.
     *
     * @param orderId an order id.
     * @param tickets the list of purchased tickets.
     */
    public Purchase(String orderId, List<PurchasedTicket> tickets, long serverTime, long systemTimeWhenStored) {
        // The server time and the stored system time are taken as given. No relation between the
        // two is enforced.
        super(tickets);
        this.orderId = orderId;
        this.serverTime = serverTime;
        this.systemTimeWhenStored = systemTimeWhenStored;
    }

    public long getSystemTimeWhenStored() {
        return systemTimeWhenStored;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Returns the order id.
     *
     * @return the order id.
     */
    public String getOrderId() {
        return orderId;
    }

    public PurchasedTicket getFirstTicket() {
        // Throws an IndexOutOfBoundsException for a purchase with no tickets.
        return getTickets().get(0);
    }

    public int getFullPriceCount() {
        return countTickets(PriceType.FULL);
    }

    public int getHalfPriceCount() {
        return countTickets(PriceType.HALF_PRICE);
    }

    public int countTickets(PriceType ticketPriceType) {
        int numberOfTickets = 0;
        for (PurchasedTicket ticket : getTickets()) {
            if (ticket.getPriceType().equals(ticketPriceType)) {
                // Each purchased ticket counts as one, unlike Order, which sums per-entry counts.
                // Every matching entry is counted.
                numberOfTickets += 1;
            }
        }
        return numberOfTickets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Purchase)) return false;
        Purchase purchase = (Purchase) o;
        return orderId.equals(purchase.orderId);
    }

    @Override
    public int hashCode() {
        // Throws a NullPointerException when orderId is null.
        return orderId.hashCode();
    }

    @Override
    public String toString() {
        return
                "Purchase{" +
                        "orderId=" + orderId +
                        ", " + super.toString() +
                        "}";
    }
}
