/*
 * Creates default tile configurations for the day-pass build from second-class, full-price ticket
 * templates. The short-trip tile reuses the first short-distance ticket of the app's catalogue,
 * and the one-zone tile uses the central zone set of DayPassTicketConfig. The first favourite slot
 * gets a tile for the station list's main station while the stored flag firstFavouriteReset is
 * unset; all other slots fall back to the parent.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import ch.libero.mobile.android.ticketing.App;
import ch.libero.mobile.android.ticketing.R;

import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.TicketWithEndStation;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration.TileType;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;

public final class DayPassTileProvider extends TileConfigurationProvider {

  @Override
  public TileConfiguration createFavoriteTile(int oneBasedIndex) {
    // Only slot 1 is overridden, and only while the flag reads false, which is also the default
    // when it was never stored.
    if (oneBasedIndex == 1 && !TicketsApplication.getInstance2().storage.getBoolean("firstFavouriteReset", false)) {
      try {
        TicketWithEndStation value1 =
            new TicketWithEndStation(TicketClass.SECOND, PriceType.FULL, false, App.getAppInstance().getStationListService().mainStation);
        return new TileConfiguration(value1.getTypeName(), value1.endStation.getName(), true, TileType.WITH_STATION);
      } catch (HttpGeneralException e) {
        e.printStackTrace();
      }
      // If the main station lookup throws HttpGeneralException, slot 1 yields null rather than the
      // parent's tile.
      return null;
    }

    return super.createFavoriteTile(oneBasedIndex);
  }

  @Override
  public TileConfiguration createShortTripTile() {
    // The cast requires the app's catalogue to be a DayPassTicketConfig; the label is the
    // description the app's formatter gives for this ticket.
    Ticket ticket = ((DayPassTicketConfig) App.getAppInstance().getTicketCatalog()).getShortDistanceTickets().tickets.get(0);
    String value = ticket.getTypeName();
    return new TileConfiguration(value, App.getAppInstance().getTicketDescriptionFormatter().describeOrderTicket(ticket), true, TileType.WITH_TICKET);
  }

  @Override
  public TileConfiguration createOneZoneTile() {
    final OrderZoneTicket value = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, DayPassTicketConfig.EMPTY_STATION,
        new ZoneSetDescriptor(DayPassTicketConfig.centralZones));
    return new TileConfiguration(value.getTypeName(), App.getAppInstance().getResources()
        .getString(R.string.zone_ticket_central_zone_tile_label), true, TileType.WITH_TICKET);
  }

  @Override
  public TileConfiguration createSecondZoneTile() {
    final OrderZoneTicket value = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, null, new ZoneSetDescriptor(TicketZoneSet.ALL_ZONES));
    return new TileConfiguration(value.getTypeName(), App.getAppInstance().getResources().getString(R.string.all_zones), true, TileType.WITH_TICKET);
  }
}
