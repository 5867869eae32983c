package com.albedor.android.wemlin.tickets.purchase;

/**
 * Ticket validity.
 */
public enum TicketValidity {
    /**
     * The ticket is currently valid.
     */
    VALID,
    /**
     * The ticket has expired.
     */
    EXPIRED
}
