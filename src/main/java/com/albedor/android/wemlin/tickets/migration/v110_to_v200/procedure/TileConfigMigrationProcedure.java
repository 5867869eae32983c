/*
 * Moves home-screen tile settings from string entries in the application storage, keyed
 * tile<index>-ticket-type and tile<index>-label, into the tile configuration store. Tiles 1 and 2
 * hold ticket types. Their ids are rewritten to a newer zone notation and checked by turning them
 * into a ticket; a new configuration replaces any that cannot be resolved. Tile 3 becomes a
 * station tile saved at home position 2, and since run calls it last, it overwrites whatever tile
 * 2 saved there. shouldMigrate reports whether any of the three tiles has both entries.
 */
package com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure;

import android.util.Log;

import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration.TileType;
import com.albedor.android.wemlin.tickets.stationdata.StationDataException;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;

public class TileConfigMigrationProcedure extends MigrationProcedure{
    
    private static final String TILE_PREFIX_KEY = "tile";
    
    private static final String TILE_TICKET_TYPE_ID_SUFFIX_LEY = "-ticket-type";
    private static final String TILE_LABEL_SUFFIX_KEY = "-label";
    
    private static final String LOG_TAG = "TileConfigMigrat";

    public TileConfigMigrationProcedure() {
        super(null);
    }

    @Override
    public void run() throws Exception {
        migrateTile(1);
        migrateTile(2);
        migrateTile3();
    }

    protected void migrateTile(int tileIndex) throws StoreException {
        String tileTicketTypeId = readTileTicketTypeId(tileIndex);
        String tileLabel = readTileLabel(tileIndex);
        
        // A tile is migrated only when both its type id and label are stored; a tile with just one
        // of them is left alone.
        if (tileTicketTypeId != null && tileLabel != null) {
            // For example "x-ZONE_10- NumberOfZones" becomes "x-10-NumberOfZones", and
            // "ZONES_10_11_13_15" becomes "10;11;13;15".
            tileTicketTypeId = tileTicketTypeId.replace("ZONES_10_11_13_15", "10;11;13;15").replace("ZONE_10", "10").replace("- NumberOfZones", "-NumberOfZones");
            TileConfiguration tileConfiguration = new TileConfiguration(tileTicketTypeId, tileLabel, false, TileType.WITH_TICKET);

            Ticket ticketForTile = null;
            try {
                TicketsApplication.getInstance2().getTileConfigurationProvider();
                // toTicket is static; a StationDataException and a null return both count as an id
                // that cannot be resolved.
                ticketForTile = TileConfigurationProvider.toTicket(tileConfiguration);
            } catch (StationDataException e) {
                // the ticket stays null, so a new configuration is created below
            }

            if (ticketForTile == null) {
                // replace with a newly created configuration for this tile
                tileConfiguration = TicketsApplication.getInstance2().getTileConfigurationProvider().createTileConfiguration("home", tileIndex);
            }

            // Saved on the home screen at the same index the tile had in the old storage.
            TicketsApplication.getInstance2().getTileConfigurationStore().saveTile("home", tileIndex, tileConfiguration);
        }
    }
    
    /**
     * Unlike tiles 1 and 2, this id is stored as read, with no rewriting or check.
     */
    protected void migrateTile3() throws StoreException {
        String tileTicketTypeId = readTileTicketTypeId(3);
        String tileLabel = readTileLabel(3);
        if (tileTicketTypeId != null && tileLabel != null) {
            TileConfiguration tileConfiguration = new TileConfiguration(tileTicketTypeId, tileLabel, false, TileType.WITH_STATION);
            // set to second position
            TicketsApplication.getInstance2().getTileConfigurationStore().saveTile("home", 2, tileConfiguration);
        }
    }
    
    protected static String readTileTicketTypeId(int tileIndex) {
        return readData(getTileTicketTypeIdKey(tileIndex));
    }

    private static String getTileTicketTypeIdKey(int tileIndex) {
        // For index 1 this gives "tile1-ticket-type", and getTileLabelKey gives "tile1-label".
        return TILE_PREFIX_KEY + tileIndex + TILE_TICKET_TYPE_ID_SUFFIX_LEY;
    }

    protected static String readTileLabel(int tileIndex) {
        return readData(getTileLabelKey(tileIndex));
    }
    
    private static String getTileLabelKey(int tileIndex) {
        return TILE_PREFIX_KEY + tileIndex + TILE_LABEL_SUFFIX_KEY;
    }
    
    private static String readData(String key) {
        // The null default makes a missing entry read as null, which the callers treat as an
        // absent tile.
        return TicketsApplication.getInstance2().storage.getString(key, null);
    }
    
    public static boolean shouldMigrate() {
        String tile1TicketTypeId = readTileTicketTypeId(1);
        String tile1Label = readTileLabel(1);
        Log.v(LOG_TAG, "Tile1: " + tile1TicketTypeId + ", " + tile1Label);
        
        String tile2TicketTypeId = readTileTicketTypeId(2);
        String tile2Label = readTileLabel(2);
        Log.v(LOG_TAG, "Tile2: " + tile2TicketTypeId + ", " + tile2Label);
        
        String tile3TicketTypeId = readTileTicketTypeId(3);
        String tile3Label = readTileLabel(3);
        Log.v(LOG_TAG, "Tile3: " + tile3TicketTypeId + ", " + tile3Label);

        // True if at least one tile has both entries, the same test migrateTile and migrateTile3
        // apply before saving.
        return (tile1TicketTypeId != null && tile1Label != null) || (tile2TicketTypeId != null && tile2Label != null)
            || (tile3TicketTypeId != null && tile3Label != null);
    }
}
