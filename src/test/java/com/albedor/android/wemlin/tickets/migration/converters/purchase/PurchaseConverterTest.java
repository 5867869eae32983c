/*
 * Checks that PurchaseConverter turns two older purchase models into the current Purchase. One
 * model is filled through the public fields of the ch.tickets API classes, and the other is built
 * through the constructors of the app's earlier purchase classes. The converter is wired by hand
 * from its class, price type, zone set and station converters, so each test runs the whole chain.
 * The helpers ticket and startTicket give every API-model ticket the same class, validity, codes
 * and price, and assertCommon checks exactly those values, so a change to one side must be matched
 * on the other.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ch.tickets.core.api.shared.model.station.data.Station;
import ch.tickets.core.api.shared.model.ticket.ZoneSet;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedDayPassTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedShortTripTicketSubtype;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedStartTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedZoneTicket;

import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneCount;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class PurchaseConverterTest {

    /**
     * Validity bounds shared by the helpers and the assertions. TO lies 43,200,000 ms, twelve
     * hours, after FROM, and both must come back unchanged from getValidFrom and getValidTo.
     */
    private static final Date FROM = new Date(1765540000000L);
    private static final Date TO = new Date(1765583200000L);

    /**
     * One converter serves both tests and has no other setup. Because it is assembled from the
     * class, price type, zone set and station converters, a change in any of them shows up here.
     */
    private final PurchaseConverter converter = new PurchaseConverter(new PurchasedTicketConverter(
            new TicketClassConverter(), new TicketPriceTypeConverter(), new TicketZoneSetConverter(),
            new StationConverter()));

    /**
     * Four API-model tickets go in and four converted tickets are expected back, in the same
     * order.
     */
    @Test
    public void legacyPurchaseBecomesCurrentPurchaseWithTheSameTickets() throws Exception {
        ch.tickets.core.api.shared.model.ticket.purchase.Purchase old =
                new ch.tickets.core.api.shared.model.ticket.purchase.Purchase();
        old.orderId = "order-1";
        // createdTime and modifiedTime are expected back as serverTime and storedTime, 1000 and
        // 2000.
        old.createdTime = 1000L;
        old.modifiedTime = 2000L;
        // Half price only on this ticket, so assertCommon can see that each ticket keeps its own
        // price type.
        PurchasedZoneTicket zoneTicket = startTicket(new PurchasedZoneTicket(), ch.tickets.core.api.shared.model.ticket.PriceType.HALF_PRICE);
        zoneTicket.zones = 3;
        // The day pass goes through ticket() and not startTicket(), so no start station is set on
        // it.
        PurchasedDayPassTicket dayPass = ticket(new PurchasedDayPassTicket(), ch.tickets.core.api.shared.model.ticket.PriceType.FULL);
        dayPass.zoneSet = ZoneSet.ZONES_10_11_13_15;
        // The order of this list fixes the indexes checked below: 0 is the zone ticket, 1 the day
        // pass, 2 the short-trip subtype and 3 the short-trip ticket.
        old.tickets = Arrays.<PurchasedTicket>asList(zoneTicket, dayPass,
                startTicket(new PurchasedShortTripTicketSubtype(), ch.tickets.core.api.shared.model.ticket.PriceType.FULL),
                startTicket(new ch.tickets.core.api.shared.model.ticket.purchase.PurchasedShortTripTicket(),
                        ch.tickets.core.api.shared.model.ticket.PriceType.FULL));

        Purchase purchase = converter.convert(old);

        assertEquals("order-1", purchase.orderId);
        assertEquals(1000L, purchase.serverTime);
        assertEquals(2000L, purchase.storedTime);
        assertEquals(4, purchase.tickets.size());
        com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket zone =
                (com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket) purchase.tickets.get(0);
        assertCommon(zone, PriceType.HALF_PRICE);
        // The plain count of 3 zones becomes a NumberOfZones descriptor holding 3.
        assertEquals(3, ((NumberOfZones) zone.zoneDescriptor).zones);
        // The station built in startTicket passes through StationConverter with its name and zone
        // intact.
        assertEquals("Bern", zone.startStation.name);
        assertEquals("101", zone.startStation.zone);
        com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket day =
                (com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket) purchase.tickets.get(1);
        assertCommon(day, PriceType.FULL);
        // The enum constant ZONES_10_11_13_15 must turn into a TicketZoneSet of the four strings
        // "10", "11", "13" and "15".
        assertEquals(TicketZoneSet.of("10", "11", "13", "15"),
                ((com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor) day.zoneDescriptor).zoneSet);
        // assertSame on getClass() demands the exact class, so a subclass would fail. The
        // short-trip subtype must become a PurchasedBasicTicket, and the short-trip ticket must
        // become the current PurchasedShortTripTicket.
        assertSame(PurchasedBasicTicket.class, purchase.tickets.get(2).getClass());
        assertSame(PurchasedShortTripTicket.class, purchase.tickets.get(3).getClass());
    }

    /**
     * The earlier app model carries either a zone set or a zone count on zone tickets, and it
     * keeps codes as a String array.
     */
    @Test
    public void appPurchaseOfTheFirstVersionKeepsZoneSetsAndZoneCounts() throws Exception {
        StationInfo bern = new StationInfo("8507000", "Bern", "Bern", 46.95, 7.44, "101");
        // Two code parts, joined with a comma by the conversion, give the payload "A1,B2" asserted
        // below.
        String[] code = {"A1", "B2"};
        List<com.albedor.android.wemlin.tickets.purchase.PurchasedTicket> tickets =
                new ArrayList<com.albedor.android.wemlin.tickets.purchase.PurchasedTicket>();
        tickets.add(new com.albedor.android.wemlin.tickets.purchase.PurchasedZoneTicket(
                com.albedor.android.wemlin.tickets.model.ticket.TicketClass.FIRST,
                com.albedor.android.wemlin.tickets.model.ticket.PriceType.HALF_PRICE, false, FROM, TO, code, 4.2f,
                "Zone", bern, new ZoneSetDescriptor(com.albedor.android.wemlin.tickets.model.ticket.TicketZoneSet.of("10", "11"))));
        tickets.add(new com.albedor.android.wemlin.tickets.purchase.PurchasedZoneTicket(
                com.albedor.android.wemlin.tickets.model.ticket.TicketClass.SECOND,
                com.albedor.android.wemlin.tickets.model.ticket.PriceType.FULL, true, FROM, TO, code, 4.2f,
                "Zone", bern, new ZoneCount(2)));
        // The day pass is given the ALL zone set and a station, yet only the zone set is expected
        // to carry over.
        tickets.add(new com.albedor.android.wemlin.tickets.purchase.PurchasedDayPassTicket(
                com.albedor.android.wemlin.tickets.model.ticket.TicketClass.SECOND,
                com.albedor.android.wemlin.tickets.model.ticket.PriceType.FULL, false, FROM, TO, code, 12f,
                "Day", new ZoneSetDescriptor(com.albedor.android.wemlin.tickets.model.ticket.TicketZoneSet.ALL), bern));
        // Only storedTime, taken from the last argument 2000, is asserted for this model.
        com.albedor.android.wemlin.tickets.purchase.Purchase old =
                new com.albedor.android.wemlin.tickets.purchase.Purchase("order-2", tickets, 1000L, 2000L);

        Purchase purchase = converter.convert(old);

        assertEquals("order-2", purchase.orderId);
        assertEquals(2000L, purchase.storedTime);
        com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket first =
                (com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket) purchase.tickets.get(0);
        assertEquals(TicketClass.FIRST, first.ticketClass);
        assertEquals(PriceType.HALF_PRICE, first.priceType);
        assertEquals(FROM, first.getValidFrom());
        assertEquals(TO, first.getValidTo());
        assertEquals("A1,B2", first.code.payload);
        assertEquals(TicketZoneSet.of("10", "11"),
                ((com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor) first.zoneDescriptor).zoneSet);
        // The second ticket's ZoneCount(2) must become NumberOfZones with zones 2.
        assertEquals(2, ((NumberOfZones) ((com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket)
                purchase.tickets.get(1)).zoneDescriptor).zones);
        com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket day =
                (com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket) purchase.tickets.get(2);
        assertEquals(TicketZoneSet.ALL_ZONES, ((com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor) day.zoneDescriptor).zoneSet);
        // startStation is expected to be null even though bern was passed to the day pass
        // constructor.
        assertNull(day.startStation);
    }

    /**
     * Checks the values that ticket() sets on every API-model ticket. The payload "C1,C2" comes
     * from the codes array {"C1", "C2"}, and the price uses zero tolerance, so it must be exactly
     * 6.4f. The price type differs between tickets, so it is passed in.
     */
    private static void assertCommon(PurchasedTicketBase ticket, PriceType priceType) {
        assertEquals(TicketClass.SECOND, ticket.ticketClass);
        assertEquals(priceType, ticket.priceType);
        assertFalse(ticket.special);
        assertEquals(FROM, ticket.getValidFrom());
        assertEquals(TO, ticket.getValidTo());
        // The helpers never set a code type, so this value must be supplied by the conversion
        // itself.
        assertEquals("inmodo", ticket.code.type);
        assertEquals("C1,C2", ticket.code.payload);
        assertEquals(6.4f, ticket.price, 0f);
    }

    /**
     * Fills the shared fields in place and returns the same object as T, so calls can be nested
     * inside startTicket and inside the list literal. typeName is set but never asserted.
     */
    private static <T extends PurchasedTicket> T ticket(T ticket, ch.tickets.core.api.shared.model.ticket.PriceType priceType) {
        ticket.ticketClass = ch.tickets.core.api.shared.model.ticket.TicketClass.SECOND;
        ticket.priceType = priceType;
        ticket.validFrom = FROM;
        ticket.validTo = TO;
        ticket.codes = new String[] {"C1", "C2"};
        ticket.price = 6.4f;
        ticket.typeName = "Legacy";
        return ticket;
    }

    /**
     * Adds a start station with id 8507000, name Bern and zone 101, then fills the shared fields.
     * The zone ticket test reads back the name and the zone.
     */
    private static <T extends PurchasedStartTicket> T startTicket(T ticket, ch.tickets.core.api.shared.model.ticket.PriceType priceType) {
        Station station = new Station();
        station.stationId = "8507000";
        station.name = "Bern";
        station.place = "Bern";
        station.zone = "101";
        ticket.startStation = station;
        return ticket(ticket, priceType);
    }
}
