/*
 * Converts a PurchasedTriRegioMiniDayPassTicket to and from Kryo using only the shared ticket
 * fields. The stream carries no type-specific data after them.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTriRegioMiniDayPassTicket;

public final class ZoneTicketSerializer extends TicketSerializer {
    @Override
    public final Object readBody(Kryo kryo, final Input input, final int version) {
        final Ticket t = readTicket(kryo, input, version);
        // All constructor arguments come from the intermediate Ticket, so the input is not touched
        // again after readTicket.
        final PurchasedTriRegioMiniDayPassTicket ticket = new PurchasedTriRegioMiniDayPassTicket(t.ticketClass, t.priceType, t.special, t.getValidFrom(),
                t.getValidTo(), t.code, t.price, t.typeName, t.startStation);
        // The end station and validated flag are assigned afterwards because the constructor does
        // not take them.
        ticket.station = t.station;
        ticket.validated = t.validated;
        return ticket;
    }

    @Override
    public final void writeBody(Kryo kryo, final Output output, final Object object) {
        final PurchasedTriRegioMiniDayPassTicket ticket = (PurchasedTriRegioMiniDayPassTicket) object;
        // Any field added here would need a matching read after readTicket in readBody.
        writeTicket(kryo, output, ticket);
    }
}
