/*
 * Holds the shared field layout that every station-based ticket serializer reads and writes before
 * its own extra data. writeTicket emits the current layout. readTicket accepts older layouts by
 * branching on the stored model version. It returns an intermediate Ticket whose values subclasses
 * copy into their concrete ticket type.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.util.Date;

/**
 * Subclasses call writeTicket first in writeBody and readTicket first in readBody, then append or
 * consume their own fields.
 */
public abstract class TicketSerializer<T> extends VersionedSerializer<T> {


    /**
     * Writes in the newest layout: the code as a class-tagged object, the end station, and the
     * trailing boolean. This corresponds to what readTicket expects when storedModelVersion is 5
     * or more.
     */
    public static void writeTicket(Kryo kryo, final Output output, final StationTicket ticket) {
        kryo.writeClassAndObject(output, ticket.ticketClass);
        kryo.writeClassAndObject(output, ticket.priceType);
        output.writeBoolean(ticket.special);
        kryo.writeClassAndObject(output, ticket.getValidFrom());
        kryo.writeClassAndObject(output, ticket.getValidTo());
        kryo.writeClassAndObject(output, ticket.code);
        output.writeFloat(ticket.price);
        output.writeString(ticket.typeName);
        kryo.writeClassAndObject(output, ticket.startStation);
        kryo.writeClassAndObject(output, ticket.station);
        output.writeBoolean(ticket.validated);
    }

    /**
     * Reads fields in writeTicket's order, with three version gates. Below 3 the code uses the old
     * list format. Below 2 there is no end station. Below 5 there is no trailing boolean.
     */
    public final Ticket readTicket(Kryo kryo, Input input, int storedModelVersion) {
        final TicketClass ticketClass = (TicketClass) kryo.readClassAndObject(input);
        final PriceType ticketPriceType = (PriceType) kryo.readClassAndObject(input);
        final boolean special = input.readBoolean();
        final Date validFrom = (Date) kryo.readClassAndObject(input);
        final Date validTo = (Date) kryo.readClassAndObject(input);
        final TicketCode validationCode;
        if (storedModelVersion < 3) {
            // older versions stored the code as a list of strings
            final int codeLength = input.readInt(true);
            final StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < codeLength; i++) {
                if (i != 0)
                    stringBuilder.append(",");
                stringBuilder.append(input.readString());
            }
            // The joined string is wrapped with a fixed type string, giving callers a TicketCode
            // regardless of stored version.
            validationCode = new TicketCode("inmodo", stringBuilder.toString());
        } else {
            validationCode = (TicketCode) kryo.readClassAndObject(input);
        }
        final float price = input.readFloat();
        final String typeName = input.readString();
        final StationInfo startStation = (StationInfo) kryo.readClassAndObject(input);
        final StationInfo endStation;
        if (storedModelVersion >= 2) {
            endStation = (StationInfo) kryo.readClassAndObject(input);
        } else {
            // Version 1 data has no end station, so station stays null on the result.
            endStation = null;
        }
        final boolean connectingTicket;
        if (storedModelVersion >= 5) {
            connectingTicket = input.readBoolean();
        } else {
            // Before version 5 the boolean is absent from the stream and defaults to false.
            connectingTicket = false;
        }
        final Ticket ticket = new Ticket(ticketClass, ticketPriceType, special, validFrom, validTo, validationCode,
                price, typeName, startStation);
        ticket.station = endStation;
        // The trailing boolean is stored in validated. Subclasses copy station and validated onto
        // their own ticket after construction.
        ticket.validated = connectingTicket;
        return ticket;
    }

    /**
     * Provides readTicket with a concrete StationTicket to hold decoded fields. It is an inner
     * class, so each instance refers to the serializer that created it.
     */
    public final class Ticket extends StationTicket {
        protected Ticket(TicketClass ticketClass, PriceType priceType, boolean special, Date validFrom, Date validTo, TicketCode code, float price, String typeName, StationInfo startStation) {
            super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        }
    }
}
