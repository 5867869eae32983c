/*
 * Builds the day-pass ticket catalogue, in which every ticket is second class at full price with
 * an empty station. getTicketSections puts the short-distance section, the zone section and a
 * one-ticket special section in that order. getAllTickets flattens that same result, so each call
 * creates new ticket objects. The Mfk sections and getAllZoneTickets instead offer tickets counted
 * by number of zones. DayPassTileProvider also reads the zone-set constants, taking centralZones
 * and the first short-distance ticket from this catalogue.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import ch.libero.mobile.android.ticketing.R;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.SectionStyle;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;

import java.util.ArrayList;
import java.util.List;

public final class DayPassTicketConfig extends TicketCatalog {

  /**
   * Fixed zone sets for the sections below; zone300Only backs the short-distance zone ticket,
   * which isUnpaidZoneTicket then excludes.
   */
  public static final TicketZoneSet centralZones  = TicketZoneSet.of("100", "101");
  public static final TicketZoneSet zones200    = TicketZoneSet.of("200", "201");
  public static final TicketZoneSet zones300    = TicketZoneSet.of("300", "301");
  public static final TicketZoneSet zone300Only = TicketZoneSet.of("300");

  @Override
  public List<TicketSection> getTicketSections() {
    // The order of the adds is also the order in which getAllTickets returns the tickets.
    List<TicketSection> result = new ArrayList<>();
    result.add(getShortDistanceTickets());
    result.add(getZoneTickets());

    List<Ticket> subscriptions = new ArrayList<>();

    subscriptions.add(new ConnectingTicket(TicketClass.SECOND, PriceType.FULL, false));
    result.add(new TicketSection(TicketsApplication.getInstance2()
        .getString(R.string.special_tickets), subscriptions, SectionStyle.STYLE_GRID, 1));

    return result;
  }

  /**
   * Narrows the inherited check: the result is true only if the parent says true, the ticket is an
   * OrderZoneTicket whose descriptor is not a NumberOfZones, and its zone set is not zone300Only.
   * Example: a zones200 ticket gives isZone false and isNeedingZones true, so true; a
   * NumberOfZones(3) ticket gives false; any ticket that is not an OrderZoneTicket gives false.
   */
  @Override
  public boolean isUnpaidZoneTicket(Ticket ticket) {
    if (super.isUnpaidZoneTicket(ticket)) {
      // A zone ticket for zone 300 alone never matches
      boolean isZone = ticket instanceof OrderZoneTicket && ((OrderZoneTicket) ticket).zoneDescriptor instanceof ZoneSetDescriptor &&
          zone300Only.equals(((ZoneSetDescriptor) ((OrderZoneTicket) ticket).zoneDescriptor).zoneSet);

      // Zone tickets given by a number of zones never match
      boolean isNeedingZones = ticket instanceof OrderZoneTicket && !(((OrderZoneTicket) ticket).zoneDescriptor instanceof NumberOfZones);

      return !isZone && isNeedingZones;
    } else {
      return false;
    }
  }

  @Override
  public List<Ticket> getAllTickets() {
    // Rebuilds the three sections rather than caching them, so the Mfk and all-zone sections are
    // not part of this list.
    List<TicketSection> sections = getTicketSections();
    List<Ticket> list = new ArrayList<>();
    for (TicketSection section : sections) {
      list.addAll(section.tickets);
    }
    return list;
  }

  @Override
  public TicketSection getShortDistanceTickets() {
    List<Ticket> tickets = new ArrayList<>();
    // Must stay at index 0, because DayPassTileProvider.createShortTripTile builds its tile from
    // the first ticket of this section.
    ShortTripTicket first2 = new ShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION);

    tickets.add(first2);

    OrderZoneTicket first1 = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(zone300Only));
    tickets.add(first1);

    return new TicketSection(TicketsApplication
        .getInstance2().getString(R.string.short_distance_tickets), tickets, SectionStyle.STYLE_GRID, 2);
  }

  @Override
  public TicketSection getZoneTickets() {
    List<Ticket> tickets = new ArrayList<>();
    // Four zone tickets, in this order: central zones, the 200s, the 300s and all zones.
    OrderZoneTicket first4 = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(centralZones));
    tickets.add(first4);

    OrderZoneTicket first3 = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(zones200));
    tickets.add(first3);

    OrderZoneTicket first2 = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(zones300));
    tickets.add(first2);

    OrderZoneTicket first1 = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(TicketZoneSet.ALL_ZONES));

    tickets.add(first1);

    return new TicketSection(TicketsApplication
        .getInstance2().getString(R.string.zone_tickets), tickets, SectionStyle.STYLE_GRID, 9);

  }

  @Override
  public TicketSection getMfkShortDistanceTickets() {
    // Adds one zone300Only ticket, flagged special2, after the parent's own short-distance
    // tickets, appending it to the list that the parent's section holds.
    List<Ticket> standardTickets = super.getMfkShortDistanceTickets().tickets;
    OrderZoneTicket zone300less = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(zone300Only));
    zone300less.special2 = true;
    standardTickets.add(zone300less);
    return new TicketSection(TicketsApplication
        .getInstance2().getString(R.string.mfk_short_distance_tickets), standardTickets, SectionStyle.STYLE_GRID, 2);
  }

  @Override
  public TicketSection getMfkZoneTickets() {
    List<Ticket> zoneTickets = new ArrayList<>();
    // Bounds are inclusive: i from 2 to 11 yields ten tickets, and the all-zones ticket below
    // makes eleven.
    for (int i = 2; i <= 11; i++) {
      OrderZoneTicket zoneTicket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZones(i));
      zoneTicket.special2 = true;
      zoneTickets.add(zoneTicket);
    }
    OrderZoneTicket zoneTicket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new ZoneSetDescriptor(TicketZoneSet.ALL_ZONES));
    zoneTicket.special2 = true;
    zoneTickets.add(zoneTicket);
    return new TicketSection(TicketsApplication
        .getInstance2().getString(R.string.mfk_zone_tickets), zoneTickets, SectionStyle.STYLE_GRID, 11);
  }

  @Override
  public boolean isRoundTripEnabled() {
    return false;
  }

  @Override
  public TicketSection getAllZoneTickets() {
    List<Ticket> zoneTickets = new ArrayList<>();

    // Nine tickets for 2 through 10 zones, each marked validated; the upper bound equals the value
    // getZoneCount returns.
    for (int i = 2; i <= 10; i++) {
      OrderZoneTicket zoneTicket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZones(i));
      zoneTicket.validated = true;
      zoneTickets.add(zoneTicket);
    }

    // This section has an empty title, unlike the others, which take theirs from string resources.
    return new TicketSection("", zoneTickets, SectionStyle.STYLE_GRID, Integer.MAX_VALUE);
  }

  @Override
  public int getZoneCount() {
    return 10;
  }

  @Override
  public boolean isExpressEnabled() {
    return true;
  }
}
