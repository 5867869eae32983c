/*
 * Round-trips purchases through PurchaseStorage over an EncryptedStorage with the Kryo serializer,
 * then compares the reloaded graph with the saved one field by field. Other tests reuse the class:
 * the shared LOG turns any logged error into a failure, and newStorage builds the encrypted store
 * per device id. assertSameState walks collections, maps and object fields recursively and builds
 * a readable path for each failure.
 */
package com.albedor.android.wemlin.tickets.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedStandardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTriRegioMiniDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.serialization.KryoSerializer;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Purchases go through the encrypted store with the Kryo serializer, as the application sets
 * them up, and come back with every field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class PurchaseStorageTest {

    /**
     * logInfo and logDebug drop their messages, while logError throws an AssertionError carrying
     * the message and cause. Code that logs an error and carries on still fails the test.
     */
    public static final MessageLogger LOG = new MessageLogger() {
        @Override
        public void logInfo(String tag, String message) {
        }

        @Override
        public void logError(String tag, String message, Exception exception) {
            throw new AssertionError(message, exception);
        }

        @Override
        public void logDebug(String tag, String message) {
        }
    };

    /**
     * BERN fills every argument, while THUN leaves the id, coordinates and the last two values
     * null or zero, so empty fields must survive storage too.
     */
    private static final StationInfo BERN = new StationInfo("8507000", "Bern", "Bern", 46.95, 7.44, "101", "BN");
    private static final StationInfo THUN = new StationInfo(null, "Thun", "Thun", 0, 0, null, null);

    @Before
    public void setUp() {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Package-private so PaymentMethodStorageTest can share it. The device id goes to
     * EncryptedStorage, and that test shows that data written under one id can't be read under
     * another.
     */
    static EncryptedStorage newStorage(String deviceId) {
        return new EncryptedStorage("ch.libero.mobile.android.ticketing", new KryoSerializer(LOG), deviceId, LOG);
    }

    @Test
    public void savedPurchasesOfEveryTicketKindReloadEqual() throws Exception {
        Date from = new Date(1765540000000L);
        Date to = new Date(1765583200000L);
        TicketCode code = new TicketCode("qr", "payload-1");
        // The set holds two zones but declares 3 as its count, and assertSameState checks that the
        // declared 3 comes back.
        Descriptor zoneSet = new ZoneSetDescriptor(TicketZoneSet.of("100", "101"), 3);
        // as the backend parser builds them: zones per agency, no zone set; no zones for night tickets
        Descriptor agencies = new AgencyListDescriptor(new AgencyDescriptor("A", new NumberOfZones(2), null),
                new AgencyDescriptor("B", new NumberOfZones(3), null));
        // Each ticket kind appears once. The lists are wrapped in ArrayList because
        // assertSameState requires the reloaded class to equal the saved one.
        List<PurchasedTicketBase> tickets = new ArrayList<PurchasedTicketBase>(Arrays.<PurchasedTicketBase>asList(
                new PurchasedShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 2.5f, "Short", BERN),
                new PurchasedBasicTicket(TicketClass.FIRST, PriceType.HALF_PRICE, false, from, to, code, 7f, "Long", BERN),
                new PurchasedZoneTicket(TicketClass.SECOND, PriceType.CHILD, true, from, to, code, 4f, "Zone", BERN, zoneSet),
                new PurchasedDayPassTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 12f, "Day", agencies, BERN),
                new PurchasedNightTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 5f, "Night", null, BERN),
                new PurchasedNineOClockDayPassTicket(TicketClass.FIRST, PriceType.FULL, false, from, to, code, 9f, "Nine", zoneSet, BERN),
                new PurchasedRegularTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 15f, "Plus", BERN),
                new PurchasedStandardTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 30f, "TriRegio", BERN),
                new PurchasedTriRegioMiniDayPassTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 20f, "Mini", BERN)));
        // Every kind in the list must be a StationTicket, or this cast throws ClassCastException.
        for (PurchasedTicketBase ticket : tickets) {
            // the end station and the connecting flag that the backend parser sets
            ((StationTicket) ticket).station = THUN;
            ((StationTicket) ticket).validated = true;
        }
        // The multi-card's rides: one short trip priced 0.
        List<PurchasedTicketBase> rides = new ArrayList<PurchasedTicketBase>();
        rides.add(new PurchasedShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, from, to, code, 0f, "Ride", BERN));
        Map<String, String> validityText = new HashMap<String, String>();
        validityText.put("de", "6 Fahrten");
        // Reuses tickets.get(2), the zone ticket, as the card's base ticket, so the same object is
        // saved both in order-1 and inside order-2. The validity text is a map from language code
        // to text.
        MultiCardTicket card = new MultiCardTicket("order-2", "MFK-1", "T-9", tickets.get(2), from, to, 40f, 6, rides,
                validityText, 7L, "left.png", "right.png");
        List<Purchase> purchases = new ArrayList<Purchase>();
        // Two purchases: order-1 holds the nine tickets, and order-2 holds only the multi-card.
        purchases.add(new Purchase("order-1", tickets, 1765540000000L, 1765540001000L));
        purchases.add(new Purchase("order-2", new ArrayList<PurchasedTicketBase>(Arrays.<PurchasedTicketBase>asList(card)),
                1765540000000L, 1765540002000L));

        // Saving and loading use separate PurchaseStorage and EncryptedStorage instances, so only
        // what was persisted can compare equal.
        new PurchaseStorage(newStorage("device-1"), LOG).savePurchases(purchases);
        List<Purchase> reloaded = new PurchaseStorage(newStorage("device-1"), LOG).getPurchases();

        assertSameState("purchases", purchases, reloaded);
    }

    /**
     * Saving order-2 again with price 3 replaces its earlier copy with price 2, while order-1
     * stays, leaving 2 purchases in total.
     */
    @Test
    public void savingPurchasesReplacesThoseOfTheSameOrderAndKeepsTheOthers() throws Exception {
        PurchaseStorage storage = new PurchaseStorage(newStorage("device-1"), LOG);
        storage.savePurchases(Arrays.asList(purchase("order-1", 1f), purchase("order-2", 2f)));
        storage.savePurchases(Arrays.asList(purchase("order-2", 3f)));

        List<Purchase> reloaded = storage.getPurchases();
        assertEquals(2, reloaded.size());
        assertEquals("order-1", reloaded.get(0).orderId);
        // The replaced order keeps second place and carries the new price 3.
        assertEquals(3f, reloaded.get(1).getFirstTicket().price, 0f);
    }

    @Test
    public void nothingStoredGivesNoPurchases() throws Exception {
        // With nothing saved in this test, the result is an empty list rather than null.
        assertTrue(new PurchaseStorage(newStorage("device-1"), LOG).getPurchases().isEmpty());
    }

    /**
     * A minimal purchase holding one short trip. The code payload is the order id, and the price
     * marks which save the ticket came from.
     */
    private static Purchase purchase(String orderId, float price) {
        List<PurchasedTicketBase> tickets = new ArrayList<PurchasedTicketBase>();
        tickets.add(new PurchasedShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, new Date(0), new Date(1),
                new TicketCode("qr", orderId), price, "Short", BERN));
        return new Purchase(orderId, tickets, 0L, 0L);
    }

    /** Compares two object graphs field by field. */
    static void assertSameState(String path, Object expected, Object actual) throws IllegalAccessException {
        // Nulls must match exactly. The path names the spot in each failure message, for example
        // purchases[0].tickets[2].zoneDescriptor.
        if (expected == null || actual == null) {
            assertEquals(path, expected, actual);
            return;
        }
        // Classes must be identical, so a subclass or another list implementation fails even when
        // the contents are equal.
        assertEquals(path, expected.getClass(), actual.getClass());
        // Collections are compared item by item in iteration order, after their sizes match.
        if (expected instanceof Collection) {
            assertEquals(path, ((Collection<?>) expected).size(), ((Collection<?>) actual).size());
            Iterator<?> actualItems = ((Collection<?>) actual).iterator();
            int i = 0;
            for (Object item : (Collection<?>) expected) {
                assertSameState(path + "[" + i++ + "]", item, actualItems.next());
            }
        } else if (expected instanceof Map) {
            // Maps must have equal key sets, and each value is then compared under its key.
            assertEquals(path, ((Map<?, ?>) expected).keySet(), ((Map<?, ?>) actual).keySet());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) expected).entrySet()) {
                assertSameState(path + "[" + entry.getKey() + "]", entry.getValue(), ((Map<?, ?>) actual).get(entry.getKey()));
            }
        } else if (expected instanceof AgencyDescriptor) {
            // a missing zone set reads as the default one
            assertEquals(path, ((AgencyDescriptor) expected).agency, ((AgencyDescriptor) actual).agency);
            // The agency name is compared with equals, and the two descriptors are compared
            // recursively.
            assertSameState(path + ".numberOfZones", ((AgencyDescriptor) expected).numberOfZonesDescriptor,
                    ((AgencyDescriptor) actual).numberOfZonesDescriptor);
            assertSameState(path + ".zoneSet", ((AgencyDescriptor) expected).getZoneSetDescriptor(),
                    ((AgencyDescriptor) actual).getZoneSetDescriptor());
        } else if (expected instanceof ZoneSetDescriptor) {
            // the number of zones is stored as shown, falling back to the size of the set
            assertEquals(path, expected, actual);
            // equals is checked first, and the declared count separately after it, so a count that
            // equals ignores is still checked.
            assertEquals(path, ((ZoneSetDescriptor) expected).getNumberOfZones(), ((ZoneSetDescriptor) actual).getNumberOfZones());
        } else if (expected.getClass().getName().startsWith("java.") || expected instanceof Enum) {
            assertEquals(path, expected, actual);
        } else {
            // Climbs the class chain up to Object and compares each non-static, non-transient
            // field recursively, so fields inherited from superclasses are included. setAccessible
            // lets it read private fields.
            for (Class<?> type = expected.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        assertSameState(path + "." + field.getName(), field.get(expected), field.get(actual));
                    }
                }
            }
        }
    }
}
