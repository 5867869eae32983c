/*
 * Converts a PurchasedDayPassTicket to and from Kryo. The layout is the shared ticket fields from
 * TicketSerializer followed by a class-tagged zone descriptor. readBody decodes the shared part
 * into an intermediate Ticket and then builds the real type.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;

public final class RouteTicketSerializer extends TicketSerializer {

    @Override
    public final Object readBody(Kryo kryo, final Input input, final int version) {
        final Ticket t = readTicket(kryo, input, version);
        // Only the descriptor argument reads from input. Every other argument is taken from t, so
        // the descriptor is read immediately after the shared fields, matching writeBody.
        final PurchasedDayPassTicket ticket = new PurchasedDayPassTicket(
                t.ticketClass,
                t.priceType,
                t.special,
                t.getValidFrom(),
                t.getValidTo(),
                t.code,
                t.price,
                t.typeName,
                (Descriptor) kryo.readClassAndObject(input),
                t.startStation
        );
        // The end station and the validated flag are assigned after construction because the
        // constructor does not accept them.
        ticket.station = t.station;
        ticket.validated = t.validated;
        return ticket;
    }

    @Override
    public final void writeBody(Kryo kryo, final Output output, final Object object) {
        final PurchasedDayPassTicket ticket = (PurchasedDayPassTicket) object;
        writeTicket(kryo, output, ticket);
        // The descriptor is written with its class, so readBody can cast the result to Descriptor
        // whatever concrete subtype was stored.
        kryo.writeClassAndObject(output, ticket.zoneDescriptor);
    }
}
