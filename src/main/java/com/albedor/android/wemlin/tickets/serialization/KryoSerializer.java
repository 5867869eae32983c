/*
 * Stream serializer that turns objects into Kryo bytes and back, used for example by the tile
 * store's ObjectStore. Each thread gets its own Kryo, built on first use, with custom serializers
 * bound to ticket, card, station and descriptor classes, and every persisted class registered
 * under a fixed numeric ID. readObject and writeObject wrap the given stream in a Kryo Input or
 * Output and read or write the class ID followed by the object. They log any runtime failure
 * before rethrowing it and close the streams in every case.
 */
package com.albedor.android.wemlin.tickets.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.girders.core.serialization.stream.AbstractStreamSerializer;
import com.albedor.android.girders.core.serialization.stream.StreamSerializationException;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.serialization.kryo.TicketKryoSerializer;
import com.albedor.android.wemlin.tickets.serialization.location.PlaceSerializer;
import com.albedor.android.wemlin.tickets.serialization2.BundleTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.CategoryEntrySerializer;
import com.albedor.android.wemlin.tickets.serialization2.ExtendedTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.GroupedTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.PassTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.ReservedTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.RouteTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.SeasonTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.SingleTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.TicketDetailsSerializer;
import com.albedor.android.wemlin.tickets.serialization2.TicketNumberSerializer;
import com.albedor.android.wemlin.tickets.serialization2.TimeTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization2.ValidationCodeSerializer;
import com.albedor.android.wemlin.tickets.serialization2.ZoneTicketSerializer;
import com.albedor.android.wemlin.tickets.serialization.ticket.CodeSerializer;
import com.albedor.android.wemlin.tickets.serialization.ticket.ReferenceSerializer;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedStandardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTriRegioMiniDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Kryo serializer.
 */
public final class KryoSerializer extends AbstractStreamSerializer {
    /**
     * Passed to the ZoneSetDescriptor serializer and used for the error logs. It is assigned in
     * the constructor after the kryos initializer runs, which works because initialValue only
     * reads it when a thread first calls get.
     */
    MessageLogger log;

    /**
     * Kryo instances keep per-call state, so each thread builds and keeps its own; the setup below
     * runs once per thread, on its first get.
     */
    private final ThreadLocal<Kryo> kryos = new ThreadLocal() {
        @Override
        protected final Object initialValue() {
            Kryo kryo = new Kryo();
            // Lets Kryo use ASM-generated field access in place of reflection for classes it
            // serializes by fields.
            kryo.setAsmEnabled(true);
            // Any class written or read without a register call below throws, and only IDs, never
            // class names, go into the bytes.
            kryo.setRegistrationRequired(true);
            // Classes without a no-arg constructor, such as the background responses, are created
            // without calling a constructor.
            ((Kryo.DefaultInstantiatorStrategy) kryo.getInstantiatorStrategy())
                    .setFallbackInstantiatorStrategy(new org.objenesis.strategy.StdInstantiatorStrategy());

            // These default serializers decide the byte layout for their classes and can also
            // match subclasses; changing one makes files written in the old layout unreadable.
            kryo.addDefaultSerializer(Date.class, new DateSerializer());
            kryo.addDefaultSerializer(TileConfiguration.class, new TicketKryoSerializer());
            kryo.addDefaultSerializer(FullCard.class, new com.albedor.android.wemlin.tickets.serialization.ticket.TicketSerializer());
            kryo.addDefaultSerializer(MaskedCard.class, new ReferenceSerializer());
            kryo.addDefaultSerializer(CardBase.class, new CodeSerializer());
            kryo.addDefaultSerializer(StationInfo.class, new PlaceSerializer());

            kryo.addDefaultSerializer(AgencyListDescriptor.class, new TicketListSerializer());
            kryo.addDefaultSerializer(NumberOfZones.class, new TicketNumberSerializer());
            // This is the only serializer here that is given the logger.
            kryo.addDefaultSerializer(ZoneSetDescriptor.class, new CategoryEntrySerializer(KryoSerializer.this.log));

            kryo.addDefaultSerializer(Purchase.class, new GroupedTicketSerializer());
            kryo.addDefaultSerializer(PurchasedBasicTicket.class, new PassTicketSerializer());

            kryo.addDefaultSerializer(PurchasedShortTripTicket.class, new SeasonTicketSerializer());
            kryo.addDefaultSerializer(PurchasedZoneTicket.class, new BundleTicketSerializer());
            kryo.addDefaultSerializer(PurchasedNightTicket.class, new ExtendedTicketSerializer());
            kryo.addDefaultSerializer(PurchasedStandardTicket.class, new TimeTicketSerializer());
            kryo.addDefaultSerializer(PurchasedTriRegioMiniDayPassTicket.class, new ZoneTicketSerializer());
            kryo.addDefaultSerializer(PurchasedNineOClockDayPassTicket.class, new ReservedTicketSerializer());
            kryo.addDefaultSerializer(PurchasedDayPassTicket.class, new RouteTicketSerializer());

            kryo.addDefaultSerializer(MultiCardTicket.class, new TicketDetailsSerializer());
            kryo.addDefaultSerializer(TicketCode.class, new ValidationCodeSerializer());

            kryo.addDefaultSerializer(PurchasedRegularTicket.class, new SingleTicketSerializer());

            // These numbers are written into the stored bytes in place of class names. Each ID
            // must stay bound to the same class for files already on disk to read back, no two
            // classes may share one, and new classes need new numbers.
            kryo.register(HashMap.class, 10);
            kryo.register(TreeMap.class, 11);
            kryo.register(LinkedHashMap.class, 12);
            kryo.register(ArrayList.class, 13);
            kryo.register(Date.class, 14);

            kryo.register(TileConfiguration.class, 20);
            // Enums such as TileType, TicketClass, PriceType and ResponseStatus get no default
            // serializer here, so Kryo's enum serializer stores their ordinal, and reordering
            // their constants changes what stored values read back as.
            kryo.register(TileConfiguration.TileType.class, 21);
            kryo.register(FullCard.class, 30);
            kryo.register(MaskedCard.class, 31);
            kryo.register(CardBase.class, 32);
            kryo.register(StationInfo.class, 40);

            kryo.register(TicketClass.class, 50);
            kryo.register(PriceType.class, 51);

            kryo.register(NumberOfZones.class, 55);
            kryo.register(ZoneSetDescriptor.class, 56);
            kryo.register(AgencyListDescriptor.class, 57);


            kryo.register(Purchase.class, 80);

            kryo.register(PurchasedBasicTicket.class, 100);

            kryo.register(PurchasedShortTripTicket.class, 120);
            kryo.register(PurchasedZoneTicket.class, 130);
            kryo.register(PurchasedNineOClockDayPassTicket.class, 135);
            kryo.register(PurchasedNightTicket.class, 137);

            kryo.register(PurchasedDayPassTicket.class, 140);

            kryo.register(MultiCardTicket.class, 150);

            // Response classes are registered as well, so they can pass through this serializer.
            kryo.register(BaseResponse.class, 160);
            kryo.register(BaseResponse.ResponseStatus.class, 161);
            kryo.register(BackgroundDetailsResponse.class, 165);
            kryo.register(BackgroundResource.class, 166);

            kryo.register(TicketCode.class, 170);

            kryo.register(PurchasedStandardTicket.class, 180);

            kryo.register(PurchasedRegularTicket.class, 183);
            kryo.register(PurchasedTriRegioMiniDayPassTicket.class, 185);

            return kryo;
        }
    };

    public KryoSerializer(MessageLogger log) {
        this.log = log;
    }

    /**
     * Reads bytes written by writeObject under the same registrations: the class ID comes first
     * and selects the serializer for the rest.
     */
    @Override
    public final Object readObject(InputStream is) throws StreamSerializationException {
        Input input = null;
        try {
            // bufferSize comes from AbstractStreamSerializer.
            input = new Input(is, this.bufferSize);
            return this.kryos.get().readClassAndObject(input);
        } catch (RuntimeException e) {
            // Only unchecked failures, such as Kryo's errors for unknown IDs or truncated data,
            // are logged here, and they are rethrown unchanged.
            this.log.logError("KryoSerializer", "Error deserializing bytes to object", e);
            throw e;
        } finally {
            // The caller's stream and the Input are closed on success and on failure alike, so the
            // stream cannot be read again after this call.
            IoUtils.closeQuietly((Closeable) is);
            IoUtils.closeQuietly((Closeable) input);
        }
    }

    /**
     * Writes the class ID of the object's runtime class, then its body through the matching
     * serializer; an unregistered class fails here.
     */
    @Override
    public final void writeObject(OutputStream os, Object object) throws StreamSerializationException {
        Output output = null;
        try {
            output = new Output(os, this.bufferSize);
            this.kryos.get().writeClassAndObject(output, object);
            // Pushes the buffered bytes to os inside the try, so a write error is raised where it
            // gets logged rather than while closing.
            output.flush();
        } catch (RuntimeException e) {
            this.log.logError("KryoSerializer", "Error serializing object to bytes", e);
            throw e;
        } finally {
            // The Output is closed before os, and os is closed even when writing failed.
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(os);
        }
    }
}
