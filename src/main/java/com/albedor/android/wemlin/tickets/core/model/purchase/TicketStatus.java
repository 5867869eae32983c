package com.albedor.android.wemlin.tickets.core.model.purchase;

/**
 * Status of a purchased ticket.
 */
public enum TicketStatus {
    /**
     * The ticket can currently be used.
     */
    VALID,
    /**
     * The ticket can not be used anymore.
     */
    EXPIRED
}
