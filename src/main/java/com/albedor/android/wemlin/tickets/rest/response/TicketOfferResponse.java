/*
 * Ticket offer response holding the ticket name and end station; toString prints both but not the
 * inherited status and message.
 */
package com.albedor.android.wemlin.tickets.rest.response;

/**
 * Rest response on ticket offer.
 */
public final class TicketOfferResponse extends BaseResponse {
    public final String name;
    public final String endStation;

    /**
     * The ticketName argument is stored in the name field.
     */
    public TicketOfferResponse(final String status, final String message, final String ticketName, final String endStation) {
        super(status, message);
        this.name = ticketName;
        this.endStation = endStation;
    }

    @Override
    public final String toString() {
        return "TicketOfferResponse{" +
                "name='" + name + "', " +
                "endStation='" + endStation + "'}";
    }
}
