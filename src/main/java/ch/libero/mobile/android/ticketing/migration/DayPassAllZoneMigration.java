/*
 * Moves home and favourite tiles from the legacy tile store into the app's current
 * TileConfigurationStore. run copies home slots 1 to 3, replacing any tile whose ticket type id
 * matches the all-zone day pass with a freshly created one. It then copies favourite slots 1 to 3
 * as they are and finally deletes both legacy files. isMigrationNeeded reports whether either file
 * still exists. The constructor reads the provider and store from the App instance, so the app
 * must be set up first.
 */
package ch.libero.mobile.android.ticketing.migration;

import android.util.Log;

import ch.libero.mobile.android.ticketing.App;
import ch.libero.mobile.android.ticketing.tiles.TileStore;

import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.io.persistence.FileStorageException;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.model.ticket.PriceType;
import com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.model.ticket.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;

public final class DayPassAllZoneMigration extends MigrationProcedure {

  private static final StationInfo      placeholderStation  =
                                                        new StationInfo("", "", "", 0.0D, 0D, "");
  /**
   * Exists only for its getKey(), the ticket type id that marks a stored home tile as the all-zone
   * day pass; the placeholder station serves only to construct it.
   */
  private static final DayPassTicket    placeholderPurchase =
                                                                    new DayPassTicket(TicketClass.SECOND, PriceType.FULL, false,
                                                                        new ZoneSetDescriptor(
                                                                            TicketZoneSet.ALL),
                                                                        placeholderStation);
  private TileConfigurationProvider     tileRepository;
  private TileStore                     legacyTileStore;
  private TileConfigurationStore        newTileStore;

  public DayPassAllZoneMigration() {
    super(null);

    this.tileRepository = App.getAppInstance().getTileConfigurationProvider();
    this.legacyTileStore = new TileStore();
    this.newTileStore = App.getAppInstance().getTileConfigurationStore();
  }

  @Override
  public void run() throws Exception {
    for (int i = 1; i <= 3; i++) {
      // Empty slots are skipped and stay empty in the new store.
      final TileConfiguration tile = TileStore.getTile("home", i);
      if (tile != null) {
        new StringBuilder("Old config: ").append(tile.ticketTypeId)
            .append(", ")
            .append(tile.label)
            .append(", 1");
        // Home tiles that pointed to the all-zone day pass are replaced by a fresh default tile
        if (tile.ticketTypeId.equals(placeholderPurchase.getKey())) {
          TileStore.clearTile("home", i);
          final TileConfiguration newConfig =
              this.tileRepository.createTileConfiguration("home", 3);
          this.newTileStore.saveTile("home", i, newConfig);
        } else {
          this.newTileStore.saveTile("home", i, tile);
        }
      }
    }
    // If migrateFavorites throws, the deletes below never run, so both files remain and
    // isMigrationNeeded keeps reporting true on the next check.
    DayPassAllZoneMigration.this.migrateFavorites();
    // The legacy files go, so the next launch does not copy them over the tiles chosen since.
    FileStorage.delete(tileFileName("home"));
    FileStorage.delete(tileFileName("favorites"));
  }

  /**
   * Unlike the home tiles, favourites are copied unchanged, with no all-zone check.
   */
  private void migrateFavorites() throws StoreException {
    final int tileCount = 3;

    for (int index = 1; index <= tileCount; ++index) {
      final TileConfiguration oldConfiguration =
          TileStore.getTile("favorites", index);
      if (oldConfiguration != null) {
        new StringBuilder("Old config: ")
            .append(oldConfiguration.ticketTypeId)
            .append(", ")
            .append(oldConfiguration.label)
            .append(", 1");
        this.newTileStore.saveTile("favorites", index, oldConfiguration);
      }
    }

  }

  public static boolean isMigrationNeeded() {
    // Starts true so that a FileStorageException while checking still reports the migration as
    // needed; the result is false only when neither file exists.
    boolean migrationNeeded = true;
    try {
      if (!FileStorage.exists(tileFileName("home"))
          && !FileStorage.exists(tileFileName("favorites"))) {
        return false;
      }
      migrationNeeded = true;
    } catch (FileStorageException e) {
      Log.e("DayPassAllZoneMigration",
          "Error checking if tile migration procedure should run",
          e);
    }

    return migrationNeeded;
  }

  private static String tileFileName(String tileSetName) {
    // For example, home maps to tiles_home.csv and favorites to tiles_favorites.csv.
    return "tiles_" + tileSetName + ".csv";
  }
}
