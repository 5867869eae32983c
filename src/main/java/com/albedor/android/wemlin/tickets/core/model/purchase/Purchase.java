package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketList;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import java.util.List;

/**
 * Class to store a purchase
 *
 *
 */
public class Purchase extends TicketList<PurchasedTicketBase> implements Versioned {

    public final String orderId;

    public final long serverTime;

    public final long storedTime;

    public Purchase(String orderId, List<PurchasedTicketBase> tickets, long serverTime, long storedTime) {
        super(tickets);
        this.orderId = orderId;
        this.serverTime = serverTime;
        this.storedTime = storedTime;
    }

    /**
     * Throws IndexOutOfBoundsException on a purchase with no tickets.
     */
    public final PurchasedTicketBase getFirstTicket() {
        return tickets.get(0);
    }

    /**
     * Returns the number of tickets having the given price type
     *
     * @param ticketPriceType
     *            The price type for which we want the number of tickets
     * @return The number of tickets having the given price type
     */
    public final int countTickets(final PriceType ticketPriceType) {
        int tn = 0;
        for (final PurchasedTicketBase ticket : tickets) {
            // Uses the ticket's price type equals, so a null ticketPriceType counts nothing, while
            // a ticket with a null price type throws.
            if (ticket.priceType.equals(ticketPriceType)) {
                ++tn;
            }
        }
        return tn;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;
        if (this == o) {
            ret = true;
        } else if (!(o instanceof Purchase)) {
            ret = false;
        } else {
            Purchase p = (Purchase) o;
            // Purchases are first matched by order ID; the server and stored times are ignored
            // here.
            ret = orderId.equals(p.orderId);

            if (ret) {
                // if this purchase contains a multi card ticket, the used rides of both must match
                MultiCardTicket mc1 = findMultiCardTicket();
                if (mc1 != null) {
                    MultiCardTicket mc2 = p.findMultiCardTicket();
                    ret = mc1.getUsedRides().size() == mc2.getUsedRides().size();
                }
            }
        }

        return ret;
    }


    @Override
    public int hashCode() {
        return orderId.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase{" +
            "orderId=" + orderId +
            ", " + super.toString() +
            '}';
    }

    @Override
    public final int getVersion() {
        return 1;
    }

    /**
     * Returns the first multi card ticket in list order, or null when there is none.
     */
    private MultiCardTicket findMultiCardTicket() {
        MultiCardTicket multiCardTicket = null;
        for (PurchasedTicketBase ptb : tickets) {
            if (ptb instanceof MultiCardTicket) {
                multiCardTicket = (MultiCardTicket) ptb;
                break;
            }
        }

        return multiCardTicket;
    }
}
