/*
 * Rebuilds whole purchases in the new core model from either the shared API Purchase or the app's
 * older Purchase. Both paths copy the order id and two timestamps, then hand every ticket to the
 * injected PurchasedTicketConverter, which chooses its own path by ticket type. A single ticket
 * that cannot be converted throws out of the loop, so the whole purchase fails and no partial
 * result is returned.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.tickets.core.api.shared.model.ticket.purchase.Purchase;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedTicket;

import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts old purchases to the new {@link com.albedor.android.wemlin.tickets.core.model.purchase.Purchase}.
 */

public class PurchaseConverter extends DataConverter<Purchase,
        com.albedor.android.wemlin.tickets.purchase.Purchase,
        com.albedor.android.wemlin.tickets.core.model.purchase.Purchase> {

    /**
     * Shared by both paths, so it must accept tickets of both purchase models; each loop passes
     * its own ticket type to the same convert.
     */
    private PurchasedTicketConverter ticketConverter;

    public PurchaseConverter(PurchasedTicketConverter ticketConverter) {
        this.ticketConverter = ticketConverter;
    }

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof Purchase;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof com.albedor.android.wemlin.tickets.purchase.Purchase;
    }

    @Override
    public com.albedor.android.wemlin.tickets.core.model.purchase.Purchase convert1(Purchase purchase) throws ConversionException {
        // The API model is read through public fields, and createdTime and modifiedTime fill the
        // third and fourth constructor arguments.
        List<PurchasedTicketBase> convertedTickets = convertTickets1(purchase.tickets);
        return new com.albedor.android.wemlin.tickets.core.model.purchase.Purchase(purchase.orderId, convertedTickets,
                purchase.createdTime, purchase.modifiedTime);
    }

    private List<PurchasedTicketBase> convertTickets1(List<PurchasedTicket> tickets) throws ConversionException {
        // Presized to the input and filled in input order; an empty ticket list yields an empty
        // list.
        List<PurchasedTicketBase> result = new ArrayList<>(tickets.size());
        for (PurchasedTicket ticket : tickets) {
            result.add(ticketConverter.convert(ticket));
        }
        return result;
    }

    @Override
    public com.albedor.android.wemlin.tickets.core.model.purchase.Purchase convert2(
            com.albedor.android.wemlin.tickets.purchase.Purchase purchase) throws ConversionException {
        List<PurchasedTicketBase> convertedTickets = convertTickets2(purchase.getTickets());
        // The server time takes the slot that createdTime fills in convert1, and the storage time
        // takes the modifiedTime slot.
        return new com.albedor.android.wemlin.tickets.core.model.purchase.Purchase(purchase.getOrderId(), convertedTickets,
                purchase.getServerTime(), purchase.getSystemTimeWhenStored());
    }

    private List<PurchasedTicketBase> convertTickets2(List<com.albedor.android.wemlin.tickets.purchase.PurchasedTicket> tickets) throws ConversionException {
        List<PurchasedTicketBase> result = new ArrayList<>(tickets.size());
        for (com.albedor.android.wemlin.tickets.purchase.PurchasedTicket ticket : tickets) {
            result.add(ticketConverter.convert(ticket));
        }
        return result;
    }
}
