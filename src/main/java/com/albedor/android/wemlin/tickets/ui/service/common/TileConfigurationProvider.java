/*
 * Supplies the tile configurations for the "home" and "favorites" sections and turns a stored
 * configuration back into a Ticket. getTileConfigurations loads the stored tiles, fills each empty
 * or missing slot through createTileConfiguration, and returns an immutable list of exactly
 * getTileCount entries. Home defaults come from the TicketCatalog short-distance ticket and the
 * first two zone tickets. Favorite defaults are DEFAULT_CONFIG or a to-center station tile.
 * toTicket switches on the tile type: WITH_TICKET tiles are matched by type name against the
 * catalog, and WITH_STATION tiles resolve a station, throwing StationDataException when none is
 * found.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationDataException;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketWithEndStation;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration.TileType;

import java.util.List;

public class TileConfigurationProvider {

    /**
     * Every favorite slot that takes the default shares this single instance.
     */
    public static final DefaultFavouriteTile DEFAULT_CONFIG = new DefaultFavouriteTile(TileType.WITH_STATION);

    /**
     * For example, if "home" has one stored tile, slot 1 comes from the store and slots 2 and 3
     * are created. Stored null entries are replaced as well, and stored entries beyond the tile
     * count are ignored. An unknown section has a count of 0 and returns an empty list without
     * calling createTileConfiguration.
     */
    public final List<TileConfiguration> getTileConfigurations(final String section) {
        final List<TileConfiguration> tileConfigurationList = TicketsApplication.getInstance2().getTileConfigurationStore().loadTiles(section);
        final int storedTileConfigurationListSize = tileConfigurationList.size();
        final int tileSize = getTileCount(section);
        final TileConfiguration[] tileConfigurationListResult = new TileConfiguration[tileSize];
        for (int tileIndex = 1; tileIndex <= tileSize; tileIndex++) {
            TileConfiguration tileConfiguration = null;
            if (tileIndex <= storedTileConfigurationListSize) {
                tileConfiguration = tileConfigurationList.get(tileIndex - 1);
            }
            if (tileConfiguration == null) {
                tileConfiguration = createTileConfiguration(section, tileIndex);
            }
            // A home index with no default becomes a NullPointerException here, before the slot is
            // written.
            Preconditions.checkNotNull(tileConfiguration);
            tileConfigurationListResult[tileIndex - 1] = tileConfiguration;
        }
        return ImmutableList.copyOf(tileConfigurationListResult);
    }

    /**
     * Both known sections have 3 slots; any other name, including null, gives 0.
     */
    public static int getTileCount(String section) {
        int result = 0;
        if ("home".equals(section)) {
            result = 3;
        } else if ("favorites".equals(section)) {
            result = 3;
        }
        return result;
    }

    /**
     * Any section other than "home" or "favorites" throws a RuntimeException instead of returning
     * a value.
     */
    public final TileConfiguration createTileConfiguration(String section, int tileIndex) {
        TileConfiguration tileConfiguration;
        if ("home".equals(section)) {
            // Home indices outside 1..3 give null, which getTileConfigurations then passes to Preconditions.checkNotNull.
            tileConfiguration = null;
            if (tileIndex == 1) {
                tileConfiguration = createShortTripTile();
            } else if (tileIndex == 2) {
                tileConfiguration = createOneZoneTile();
            } else if (tileIndex == 3) {
                tileConfiguration = createSecondZoneTile();
            }
        } else if ("favorites".equals(section)) {
            tileConfiguration = createFavoriteTile(tileIndex);
        } else {
            throw new RuntimeException("Invalid section name: " + section);
        }
        return tileConfiguration;
    }

    public TileConfiguration createFavoriteTile(final int tileIndex) {
        TileConfiguration tileConfiguration = DEFAULT_CONFIG;
        // Slot 1 becomes a to-center WITH_STATION tile until the stored "firstFavouriteReset" flag
        // is true. Its ticket type id is exactly TicketWithEndStation.typeName(), which
        // resolveTicket maps to the main station.
        if (tileIndex == 1 && !TicketsApplication.getInstance().storage.getBoolean("firstFavouriteReset", false)) {
            tileConfiguration = new TileConfiguration(TicketWithEndStation.typeName(), TicketsApplication.getInstance().getString(R.string.to_center),
                    true, TileType.WITH_STATION);
        }
        return tileConfiguration;
    }

    public TileConfiguration createShortTripTile() {
        // This depends on the short-distance section containing its ticket at index 0; the catalog
        // section is rebuilt on every call.
        Ticket ticket = TicketsApplication.getInstance2().getTicketCatalog().getShortDistanceTickets().tickets.get(0);
        return new TileConfiguration(ticket.getTypeName(), TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicket(ticket), true, TileType.WITH_TICKET);
    }

    public TileConfiguration createOneZoneTile() {
        // Index 0 of the zone section is the one-zone ticket.
        Ticket ticket = TicketsApplication.getInstance2().getTicketCatalog().getZoneTickets().tickets.get(0);
        return new TileConfiguration(ticket.getTypeName(), TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicket(ticket), true, TileType.WITH_TICKET);
    }

    public TileConfiguration createSecondZoneTile() {
        // Index 1 of the zone section is the two-zone ticket.
        Ticket ticket = TicketsApplication.getInstance2().getTicketCatalog().getZoneTickets().tickets.get(1);
        return new TileConfiguration(ticket.getTypeName(), TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicket(ticket), true, TileType.WITH_TICKET);
    }

    /**
     * This returns null when the tile type matches neither branch or when no catalog ticket has
     * the stored type name. WITH_STATION tiles can throw StationDataException.
     */
    public static Ticket toTicket(TileConfiguration tileConfiguration) throws StationDataException {
        Preconditions.checkNotNull(tileConfiguration);
        Preconditions.checkNotNull(tileConfiguration.tileType);
        Ticket result = null;
        if (tileConfiguration.tileType == TileType.WITH_STATION) {
            result = resolveTicket(tileConfiguration);
        } else if (tileConfiguration.tileType == TileType.WITH_TICKET) {
            Preconditions.checkNotNull(tileConfiguration);
            Preconditions.checkArgument(tileConfiguration.tileType == TileType.WITH_TICKET);
        String ticketTypeId = tileConfiguration.ticketTypeId;
            result = null;
            // The loop has no break, so if several catalog tickets share a type name, the last one
            // in getAllTickets order is returned. A null ticketTypeId throws NullPointerException.
            for (Ticket ticket : TicketsApplication.getInstance2().getTicketCatalog().getAllTickets()) {
                if (ticketTypeId.equals(ticket.getTypeName())) {
                    result = ticket;
                }
            }
        }
        return result;
    }

    /**
     * Two id forms are accepted. An id exactly equal to TicketWithEndStation.typeName() resolves
     * to the main station. An id with a hyphen is split at the first hyphen, so "T-AB-1" gives
     * type "T" and station "AB-1". Ids with no hyphen, a leading hyphen or another type prefix
     * give null.
     */
    private static Ticket resolveTicket(TileConfiguration tileConfiguration) throws StationDataException {
        Preconditions.checkNotNull(tileConfiguration);
        Preconditions.checkArgument(tileConfiguration.tileType == TileType.WITH_STATION);
        Ticket result = null;
        final String ticketUniqueId = tileConfiguration.ticketTypeId;
        if (ticketUniqueId.equals(TicketWithEndStation.typeName())) {
            StationInfo mainStation = null;
            // An HttpGeneralException is only logged, which leaves mainStation null; fromStation
            // then turns that into a StationDataException.
            try {
                mainStation = TicketsApplication.getInstance2().getStationListService().mainStation;
            } catch (HttpGeneralException e) {
                Log.e("TileConfigurationS", "Error getting main station", e);
            }
            result = fromStation(mainStation);
        } else {
            // Station tiles are stored as "<typeId>-<stationId>".
            int pos = ticketUniqueId.indexOf('-');
            if (pos > 0) {
                final String typeId = ticketUniqueId.substring(0, pos);
                final String stationId = ticketUniqueId.substring(pos + 1);
                if (typeId.equals(TicketWithEndStation.typeName())) {
                    result = createStationTicket(stationId);
                }
            }
        }
        return result;
    }

    private static TicketWithEndStation createStationTicket(String stationId) throws StationDataException {
        StationInfo station = null;
        // As with the main station, a network failure is logged and leaves station null, which
        // surfaces as a StationDataException from fromStation.
        try {
            station = TicketsApplication.getInstance2().getStationSearchService().findById(TicketsApplication.getInstance2().getStationListService().stations, stationId);
        } catch (HttpGeneralException e) {
            Log.e("TileConfigurationS", "Error loading stations", e);
        }
        return fromStation(station);
    }

    /**
     * Every tile resolved from a station becomes a second-class, full-price ticket to that
     * station; a null station throws instead.
     */
    private static TicketWithEndStation fromStation(StationInfo station) throws StationDataException {
        if (station == null) {
            throw new StationDataException();
        }
        return new TicketWithEndStation(TicketClass.SECOND, PriceType.FULL, false, station);
    }
}
