/*
 * Ticket order response with order id, total price, validity and ticket description, built only
 * when the base class accepts the status.
 */
package com.albedor.android.wemlin.tickets.rest.response;

/**
 * Rest response on ticket order.
 */
public final class TicketOrderResponse extends BaseResponse {
    public final String orderId;
    public final float totalPrice;
    public final String validity;
    public final String ticketDescription;

    /**
     * The description comes before validity in the arguments, the reverse of the field order, so
     * swapped strings would compile without notice.
     */
    public TicketOrderResponse(final String status, final String message, final String orderId, final float totalPrice, final String ticketDescription, final String validity) {
        super(status, message);
        this.orderId = orderId;
        this.ticketDescription = ticketDescription;
        this.totalPrice = totalPrice;
        this.validity = validity;
    }

    @Override
    public final String toString() {
        return "TicketOrderResponse{" +
                "orderId='" + orderId + "', " +
                "totalPrice=" + totalPrice + ", " +
                "validity='" + validity + "'}";
    }
}
