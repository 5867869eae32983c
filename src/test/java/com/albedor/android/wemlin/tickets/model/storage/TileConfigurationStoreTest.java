/*
 * Saves tiles through one TileConfigurationStore, then loads them through new instances, checking
 * that each tile keeps its position and every field and that an unknown key gives an empty list.
 */
package com.albedor.android.wemlin.tickets.model.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.model2.PurchaseStorageTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class TileConfigurationStoreTest {

    /**
     * PurchaseStorageTest's logger throws an AssertionError from logError, so any error the store
     * logs fails this test.
     */
    private static final MessageLogger LOG = PurchaseStorageTest.LOG;

    @Before
    public void setUp() {
        // Points the shared application instance at Robolectric's application before any store is
        // built.
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedTilesReloadInTheirPlaces() throws Exception {
        TileConfigurationStore store = new TileConfigurationStore(LOG);
        // Positions start at 1: a tile saved at 1 loads at index 0, and one saved at 3 loads at
        // index 2, giving a list of size 3.
        store.saveTile("home", 1, new TileConfiguration("ZoneTicket-NumberOfZones[2]", "2 zones", true,
                TileConfiguration.TileType.WITH_TICKET));
        // a tile beyond the end leaves empty places before it
        store.saveTile("home", 3, new TileConfiguration("OrderTicketWithEndStation-8507000", "Bern", false,
                TileConfiguration.TileType.WITH_STATION));

        // A new store reads what the first one wrote, so only persisted state reaches the
        // assertions.
        List<TileConfiguration> tiles = new TileConfigurationStore(LOG).loadTiles("home");

        assertEquals(3, tiles.size());
        assertEquals("ZoneTicket-NumberOfZones[2]", tiles.get(0).ticketTypeId);
        assertEquals("2 zones", tiles.get(0).label);
        assertTrue(tiles.get(0).isDefault);
        assertEquals(TileConfiguration.TileType.WITH_TICKET, tiles.get(0).tileType);
        // Position 2 was never saved; it comes back as a null entry rather than being skipped.
        assertNull(tiles.get(1));
        assertEquals("OrderTicketWithEndStation-8507000", tiles.get(2).ticketTypeId);
        assertEquals("Bern", tiles.get(2).label);
        assertFalse(tiles.get(2).isDefault);
        assertEquals(TileConfiguration.TileType.WITH_STATION, tiles.get(2).tileType);
        // A key with nothing saved gives an empty list, not null.
        assertTrue(new TileConfigurationStore(LOG).loadTiles("other").isEmpty());
    }
}
