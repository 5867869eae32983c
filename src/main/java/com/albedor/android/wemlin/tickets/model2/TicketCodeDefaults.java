/*
 * Shared constant TicketCode with an empty type and an empty payload.
 */
package com.albedor.android.wemlin.tickets.model2;

public final class TicketCodeDefaults {
    /** Empty ticket code. */
    public static final TicketCode EMPTY = new TicketCode("", "");
}
