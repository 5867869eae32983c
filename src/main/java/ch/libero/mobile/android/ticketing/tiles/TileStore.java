package ch.libero.mobile.android.ticketing.tiles;

import ch.libero.mobile.android.ticketing.App;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.persistence.ObjectStore;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.serialization.JavaSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * provides access to stored tiles
 * 
 */
public final class TileStore {

    /**
     * provides the tile for the given scenario
     * 
     * @param scenarioName
     *            the scenario the tiles belong to
     * @param tileNumber
     *            (1-based)
     * @return the tile for the given scenario and tile number
     */
    public static TileConfiguration getTile(final String scenarioName, final int tileNumber) {
        Preconditions.checkNotNull(scenarioName);
        List<TileConfiguration> tiles = getTiles(scenarioName);
        TileConfiguration tileConfiguration = null;
        if (tiles.size() >= tileNumber) {
            tileConfiguration = tiles.get(tileNumber - 1);
        }
        return tileConfiguration;
    }

    private static List<TileConfiguration> getTiles(final String scenarioName) {
        Preconditions.checkNotNull(scenarioName);
        List<TileConfiguration> tiles = new ArrayList<TileConfiguration>();
        Map<String, Object> stored;
        try {
            stored = openStorage(scenarioName).load();
            for (Map.Entry<String, Object> e : stored.entrySet()) {
                TileConfiguration tile = (TileConfiguration) e.getValue();
                tiles.add(tile);
            }
        } catch (StoreException e) {
            e.printStackTrace();
        }
        return tiles;
    }

    /**
     * clears the tile for the given position and scenario
     * 
     * @param scenarioName
     *            the scenario the tiles belong to
     * @param tileNumber
     *            (1-based)
     */
    public static void clearTile(final String scenarioName, final int tileNumber) throws StoreException {
        Preconditions.checkNotNull(scenarioName);
        List<TileConfiguration> tiles = getTiles(scenarioName);
        int listSize = tiles.size();
        if (listSize < tileNumber) {
            // make space for new tile
            int addBlankItems = tileNumber - listSize;
            for (int i = 0; i < addBlankItems; i++) {
                tiles.add(null);
            }
        }
        tiles.set(tileNumber - 1, null);

        Preconditions.checkNotNull(scenarioName);

        Map<String, Object> tileMapToStore = new TreeMap<String, Object>();
        int count = 0;
        for (TileConfiguration t : tiles) {
            tileMapToStore.put(String.valueOf(count), t);
            count = count + 1;
        }

        openStorage(scenarioName).save(tileMapToStore);
    }

    private static ObjectStore openStorage(final String scenarioName) {
        return new ObjectStore("tiles_" + scenarioName + ".csv", new JavaSerializer(App.getAppInstance().getMessageLogger()));
    }
}
