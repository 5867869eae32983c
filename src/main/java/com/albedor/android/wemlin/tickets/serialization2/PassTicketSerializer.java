/*
 * Converts a PurchasedBasicTicket to and from Kryo using only the shared ticket fields from
 * TicketSerializer. No type-specific data follows them in the stream.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;

public final class PassTicketSerializer extends TicketSerializer {
    @Override
    public final Object readBody(Kryo kryo, final Input input, final int version) {
        final Ticket t = readTicket(kryo, input, version);
        // All constructor arguments come from the already-decoded intermediate Ticket, so nothing
        // further is read from input.
        final PurchasedBasicTicket ticket = new PurchasedBasicTicket(t.ticketClass, t.priceType, t.special, t.getValidFrom(), t.getValidTo(),
                t.code, t.price, t.typeName, t.startStation);
        // station and validated sit outside the constructor and are copied over afterwards.
        ticket.station = t.station;
        ticket.validated = t.validated;
        return ticket;
    }

    @Override
    public final void writeBody(Kryo kryo, final Output output, final Object object) {
        final PurchasedBasicTicket ticket = (PurchasedBasicTicket) object;
        writeTicket(kryo, output, ticket);
    }
}
