/*
 * Keeps an ordered list of tile configurations per ticket list, each list in its own file
 * tiles_<list>.ser, written with KryoSerializer through a cached ObjectStore. Tiles are stored as
 * a map from position text to tile. Loading turns the keys back into numeric order, and saveTile
 * loads the list, changes one slot and rewrites the whole map.
 */
package com.albedor.android.wemlin.tickets.model.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.persistence.ObjectStore;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.serialization.KryoSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TileConfigurationStore {

    private MessageLogger log;
    /**
     * One ObjectStore per ticket list name, created lazily by getStorage and reused on later
     * calls.
     */
    private final Map<String, ObjectStore> storages = new HashMap();

    public TileConfigurationStore(MessageLogger log) {
        this.log = log;
    }

    public final List<TileConfiguration> loadTiles(String ticketList) {
        Preconditions.checkNotNull(ticketList);

        List<TileConfiguration> list = new ArrayList();
        try {
            Map<String, Object> tiles = getStorage(ticketList).load();
            // The keys are decimal positions; they are ordered as numbers, so "10" follows "9".
            Map<Integer, TileConfiguration> ordered = new TreeMap();
            for (Map.Entry<String, Object> entry : tiles.entrySet()) {
                ordered.put(Integer.valueOf(entry.getKey()), (TileConfiguration) entry.getValue());
            }
            list.addAll(ordered.values());
        } catch (StoreException e) {
            this.log.logError("TileConfigurationSt", "Error reading tile configuration", e);
        }
        return list;
    }

    /**
     * configuredTileIndex is 1-based. With two stored tiles and index 5, three nulls are appended
     * and the tile lands in 0-based slot 4, leaving nulls in slots 2 and 3; with index 2, the
     * existing slot 1 is replaced.
     */
    public final void saveTile(String ticketList, int configuredTileIndex, TileConfiguration tile)
            throws StoreException {
        Preconditions.checkNotNull(ticketList);
        List<TileConfiguration> tiles = loadTiles(ticketList);

        int currentCount = tiles.size();
        if (currentCount < configuredTileIndex) {
            int toFill = configuredTileIndex - currentCount;
            for (int c = 0; c < toFill; c++) {
                tiles.add(null);
            }
        }
        tiles.set(configuredTileIndex - 1, tile);

        Preconditions.checkNotNull(ticketList);

        // Keys are written as 0, 1, 2 and so on, and null entries are kept, so padding survives a
        // reload.
        Map<String, Object>tileMap = new TreeMap();
        int ix = 0;
        for (Object object : tiles) {
            tileMap.put(String.valueOf(ix), object);
            ix+=1;
        }
        getStorage(ticketList).save(tileMap);
    }

    private ObjectStore getStorage(String ticketList) {
        ObjectStore storage = this.storages.get(ticketList);
        if (storage == null) {
            String file = fileNameFor(ticketList);
            storage = new ObjectStore(file, new KryoSerializer(log));
            this.storages.put(ticketList, storage);
        }
        return storage;
    }

    public static String fileNameFor(String ticketList) {
        return "tiles_" + ticketList + ".ser";
    }
}
