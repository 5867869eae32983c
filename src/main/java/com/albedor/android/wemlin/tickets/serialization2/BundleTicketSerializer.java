/*
 * Converts a PurchasedZoneTicket to and from a Kryo stream. The shared ticket fields go through
 * TicketSerializer's writeTicket and readTicket, followed by the zone descriptor written with its
 * class. The read order must mirror the write order exactly.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;

public final class BundleTicketSerializer extends TicketSerializer {
    @Override
    public final Object readBody(Kryo kryo, final Input input, final int version) {
        final Ticket t = readTicket(kryo, input, version);
        // The descriptor is read inside the argument list, after readTicket has consumed every
        // shared field. This matches writeBody, which writes it right after writeTicket. Note that
        // startStation precedes the descriptor in this constructor.
        final PurchasedZoneTicket ticket = new PurchasedZoneTicket(
                t.ticketClass, t.priceType, t.special, t.getValidFrom(), t.getValidTo(), t.code,
                t.price, t.typeName, t.startStation, (Descriptor) kryo.readClassAndObject(input));
        // station and validated are not constructor parameters, so they are copied from the
        // intermediate Ticket once the real ticket exists.
        ticket.station = t.station;
        ticket.validated = t.validated;
        return ticket;
    }

    @Override
    public final void writeBody(Kryo kryo, final Output output, final Object object) {
        final PurchasedZoneTicket ticket = (PurchasedZoneTicket) object;
        writeTicket(kryo, output, ticket);
        kryo.writeClassAndObject(output, ticket.zoneDescriptor);
    }
}
