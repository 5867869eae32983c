/*
 * Lays down the stores of older app versions, runs the migrations the application returns in the
 * order it returns them, and then checks the current stores. The legacy encrypted file holds one
 * purchase with one zone ticket, one saved card named as the default alias, and a password hash.
 * The home tiles contain an all-zones day pass followed by a short trip. A stored version string,
 * a file and a granted phone-state permission prepare the device id migration. The count and order
 * of the three migrations are asserted before any of them runs.
 */
package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import ch.libero.mobile.android.ticketing.migration.DayPassAllZoneMigration;
import ch.libero.mobile.android.ticketing.migration.PurchaseMigrationProcedure;
import ch.tickets.core.api.shared.model.station.data.Station;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedZoneTicket;

import com.albedor.android.girders.core.DeviceIdProvider;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.persistence.ObjectStore;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.stored.AliasPaymentMethodRecord;
import com.albedor.android.wemlin.tickets.cards.stored.StoredCard;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration.TileType;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model2.EncryptedStorage;
import com.albedor.android.wemlin.tickets.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.serialization.JavaSerializer;
import com.albedor.android.wemlin.tickets.ui.service.device.LegacyDeviceIdMigration;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each migration App lists moves data of the old app versions into the current stores. */
@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void legacyPurchasesCardsTilesAndDeviceIdAreMigrated() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();

        // 1.x: purchases, saved cards and the password hash in one encrypted file
        EncryptedStorage legacy = new EncryptedStorage("VGHwtZQs", new JavaSerializer(app.getMessageLogger()), app.getDeviceInfoService().getTitle(), app.getMessageLogger());
        // Fully qualified because Purchase is also imported from the current model, which the
        // migrated purchases are read back as.
        ch.tickets.core.api.shared.model.ticket.purchase.Purchase oldPurchase = new ch.tickets.core.api.shared.model.ticket.purchase.Purchase();
        oldPurchase.orderId = "order-1";
        // The created and modified times differ, so the serverTime assertion shows which one the
        // migration keeps: the created time, 1000.
        oldPurchase.createdTime = 1000L;
        oldPurchase.modifiedTime = 2000L;
        PurchasedZoneTicket oldTicket = new PurchasedZoneTicket();
        oldTicket.ticketClass = ch.tickets.core.api.shared.model.ticket.TicketClass.SECOND;
        oldTicket.priceType = ch.tickets.core.api.shared.model.ticket.PriceType.FULL;
        oldTicket.validFrom = new Date(1000L);
        oldTicket.validTo = new Date(2000L);
        oldTicket.codes = new String[] {"C1"};
        oldTicket.zones = 2;
        oldTicket.startStation = new Station();
        oldTicket.startStation.stationId = "8507000";
        oldTicket.startStation.name = "Bern";
        oldTicket.startStation.place = "Bern";
        oldTicket.startStation.zone = "100";
        oldPurchase.tickets = Arrays.<PurchasedTicket>asList(oldTicket);
        legacy.put("purchases", Arrays.asList(oldPurchase));
        Map<String, StoredCard> cards = new HashMap<>();
        // The card is keyed by its alias, and "alias-1" is also stored as the default alias.
        cards.put("alias-1", new AliasPaymentMethodRecord("VIS", "alias-1", "4242xxxxxxxx4242", 2030, 12, "A. Holder"));
        legacy.put("aliasesData", cards);
        legacy.put("defaultAliasData", "alias-1");
        legacy.put("password", "hash-1");

        // tiles of the all-zones day pass era
        String allZonesDayPass = new DayPassTicket(TicketClass.SECOND, PriceType.FULL, false,
                new ZoneSetDescriptor(TicketZoneSet.ALL), null).getKey();
        // A TreeMap keeps the keys "0" and "1" in order; the assertions read the tiles back at
        // positions 0 and 1 of loadTiles("home").
        Map<String, Object> homeTiles = new TreeMap<>();
        // This tile holds the all-zones day pass key that DayPassAllZoneMigration replaces, while
        // the short-trip tile at position 1 is expected to stay as it is.
        homeTiles.put("0", new TileConfiguration(allZonesDayPass, "All zones", false, TileType.WITH_TICKET));
        homeTiles.put("1", new TileConfiguration("ShortTripTicket", "Short trip", false, TileType.WITH_TICKET));
        new ObjectStore("tiles_home.csv", new JavaSerializer(app.getMessageLogger())).save(homeTiles);

        // 2.x-4.x: the device id of the telephone
        app.storage.putString("girders.list_item_data_code", "3.1.0");
        // Together with the stored version "3.1.0" and the granted READ_PHONE_STATE permission,
        // this file gives LegacyDeviceIdMigration something to move.
        FileStorage.writeFile("ZkZ86Exd", "old".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        List<MigrationProcedure> migrations = app.getMigrations();
        // Checking the order up front matters because the loop below runs the migrations in list
        // order.
        assertEquals(3, migrations.size());
        assertTrue(migrations.get(0) instanceof PurchaseMigrationProcedure);
        assertTrue(migrations.get(1) instanceof DayPassAllZoneMigration);
        assertTrue(migrations.get(2) instanceof LegacyDeviceIdMigration);
        // Each run completes before the assertions that follow it, since nothing is awaited in
        // between.
        for (MigrationProcedure migration : migrations) {
            migration.run();
        }

        List<Purchase> purchases = app.getPurchaseStorage().getPurchases();
        assertEquals("order-1", purchases.get(0).orderId);
        // serverTime carries the old createdTime, 1000, not the modifiedTime of 2000.
        assertEquals(1000L, purchases.get(0).serverTime);
        assertTrue(app.getPaymentMethodStorage().hasAliases());
        assertFalse(app.getPaymentMethodStorage().isAlwaysPromptForPaymentMethod());
        // The password hash moves into the payment method storage's encrypted store under the same
        // key.
        assertEquals("hash-1", app.getPaymentMethodStorage().encryptedStorage.get("password"));
        // The legacy encrypted file is deleted once its contents have moved.
        assertFalse(FileStorage.exists("VGHwtZQs"));

        List<TileConfiguration> tiles = app.getTileConfigurationStore().loadTiles("home");
        // The all-zones tile is replaced by the provider's default tile for home position 3.
        assertEquals(app.getTileConfigurationProvider().createTileConfiguration("home", 3).ticketTypeId, tiles.get(0).ticketTypeId);
        assertEquals("ShortTripTicket", tiles.get(1).ticketTypeId);
        // After running, the migration reports that nothing more needs migrating.
        assertFalse(DayPassAllZoneMigration.isMigrationNeeded());

        // The device id lands in the file that AppStartTest expects to see as the legacy device
        // id.
        assertEquals(DeviceIdProvider.getDeviceId(), new String(FileStorage.readFile("lgdv"), StandardCharsets.UTF_8));
        // The stored version now equals 2.0.0, the appVersion the app sends, and this check
        // disables the device id migration.
        assertEquals("2.0.0", app.storage.getString("girders.list_item_data_code", null));
        assertFalse(LegacyDeviceIdMigration.shouldMigrateLegacyDeviceId());
    }
}
