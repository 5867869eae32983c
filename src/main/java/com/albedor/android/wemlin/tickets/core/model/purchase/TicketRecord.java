package com.albedor.android.wemlin.tickets.core.model.purchase;

/**
 * A locally saved ticket together with its storage and server times.
 */
public final class TicketRecord {

    /**
     * The times are kept for the caller and take no part in equality.
     */
    public TicketRecord(PurchasedTicketBase ticket, long storageTime, long serverTime) {
        this.ticket = ticket;
        this.storageTime = storageTime;
        this.serverTime = serverTime;
    }

    public PurchasedTicketBase ticket;

    /**
     * Time when the ticket was stored
     */
    public long storageTime;

    /**
     * Server time associated with the ticket
     */
    public long serverTime;

    @Override
    public final boolean equals(Object o) {
        boolean ret = true;
        if (this == o) {
            ret = true;
        } else if (!(o instanceof TicketRecord)) {
            ret = false;
        } else {
            TicketRecord ticketRecord = (TicketRecord) o;
            // Two records are equal exactly when their tickets are equal; a null ticket throws
            // NullPointerException here.
            if (!ticket.equals(ticketRecord.ticket)) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public final int hashCode() {
        // Must stay consistent with equals, which compares only the ticket.
        return ticket.hashCode();
    }

}
