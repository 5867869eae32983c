/*
 * Builds the in-memory catalog of orderable tickets, grouped into TicketSection objects that each
 * carry a localized title, a SectionStyle and a number. getTicketSections puts the short-distance,
 * zone and day sections together in that order, and getAllTickets flattens them into one list.
 * Every call creates new ticket objects, all second class and all using the shared EMPTY_STATION.
 * Other code reads these lists by position, so the order in which tickets are added is part of the
 * contract. The static and instance flags at the end return fixed values.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.SectionStyle;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;

import java.util.ArrayList;
import java.util.List;

public class TicketCatalog {
    /**
     * One shared instance is passed to every ticket this catalog creates, so any change to it
     * would show in all of them.
     */
    public static final StationInfo EMPTY_STATION = new StationInfo("", "", "", 0.0, 0.0, "");

    public TicketCatalog() {
    }

    /**
     * The section order is short distance, zones, day tickets. The day section holds a single
     * half-price all-zones day pass in grid style.
     */
    public List<TicketSection> getTicketSections() {
        List<TicketSection> sections = new ArrayList<>();
        sections.add(getShortDistanceTickets());
        sections.add(getZoneTickets());
        List<Ticket> tickets = new ArrayList<>();
        tickets.add(new DayPassTicket(TicketClass.SECOND, PriceType.HALF_PRICE, new ZoneSetDescriptor(TicketZoneSet.ALL_ZONES), EMPTY_STATION));
        sections.add(new TicketSection(TicketsApplication.getInstance().getString(R.string.day_tickets), tickets, SectionStyle.STYLE_GRID, 4));
        return sections;
    }

    public static boolean isLegacyFlowEnabled() {
        return false;
    }

    public boolean isRoundTripEnabled() {
        return false;
    }

    public boolean isExpressEnabled() {
        return false;
    }

    /**
     * This is false for any ticket that is not an OrderZoneTicket, including null, because
     * instanceof is false for null.
     */
    public boolean isUnpaidZoneTicket(Ticket ticket) {
        return ticket instanceof OrderZoneTicket && !ticket.special;
    }

    /**
     * Tickets cover 1 to 8 zones in increasing order, so index 0 is the one-zone ticket and index
     * 1 is the two-zone ticket. TileConfigurationProvider reads both by those indices.
     */
    public TicketSection getZoneTickets() {
        List<Ticket> tickets = new ArrayList<>();
        for (int zoneCount = 1; zoneCount <= 8; zoneCount++) {
            OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZones(zoneCount));
            tickets.add(ticket);
        }
        return new TicketSection(TicketsApplication.getInstance().getString(R.string.zone_tickets), tickets, SectionStyle.STYLE_LIST, 8);
    }

    /**
     * The list has exactly one entry, which createShortTripTile reads at index 0.
     */
    public TicketSection getShortDistanceTickets() {
        List<Ticket> tickets = new ArrayList<>();
        ShortTripTicket ticket = new ShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION);
        tickets.add(ticket);
        return new TicketSection(TicketsApplication.getInstance().getString(R.string.short_distance_tickets), tickets, SectionStyle.STYLE_GRID, 2);
    }

    /**
     * Each call rebuilds every section, so the tickets are new objects. The current catalog gives
     * 1 short-trip ticket, then 8 zone tickets, then 1 day pass, for 10 in total.
     */
    public List<Ticket> getAllTickets() {
        List<TicketSection> sections = getTicketSections();
        List<Ticket> tickets = new ArrayList<>();
        for (TicketSection section : sections) {
            tickets.addAll(section.tickets);
        }
        return tickets;
    }

    /**
     * Anything that is not an OrderZoneTicket, null included, gives null. For an OrderZoneTicket,
     * the constructor takes class, price type, descriptor, start station and levelCode, and
     * validated, zoneSet and special2 are copied afterwards.
     */
    public static DayPassTicket toDayPassTicket(Ticket ticket) {
        DayPassTicket dayPassTicket = null;
        if (ticket instanceof OrderZoneTicket) {
            Descriptor descriptor = ((OrderZoneTicket)ticket).zoneDescriptor;
            dayPassTicket = new DayPassTicket(ticket.ticketClass, ticket.priceType, false,
                    descriptor, ((OrderZoneTicket)ticket).startStation, ((OrderZoneTicket) ticket).levelCode);
            dayPassTicket.validated = ((OrderZoneTicket)ticket).validated;
            dayPassTicket.zoneSet = ((OrderZoneTicket)ticket).zoneSet;
            dayPassTicket.special2 = ((OrderZoneTicket)ticket).special2;
        }
        return dayPassTicket;
    }

    public TicketSection getMfkShortDistanceTickets() {
        List<Ticket> tickets = new ArrayList<>();
        ShortTripTicket ticket = new ShortTripTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION);
        // special2 is set after the ticket is added; the list holds the same object, so the flag
        // still appears in the section.
        tickets.add(ticket); ticket.special2= true;
        return new TicketSection(TicketsApplication.getInstance().getString(R.string.mfk_short_distance_tickets), tickets, SectionStyle.STYLE_GRID, 2);
    }

    /**
     * This matches getZoneTickets except that special2 is set on every ticket and the section uses
     * grid style instead of list style.
     */
    public TicketSection getMfkZoneTickets() {
        List<Ticket> tickets = new ArrayList<>();
        for (int zoneCount = 1; zoneCount <= 8; zoneCount++) {
            OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZones(zoneCount));
            ticket.special2 = true;
            tickets.add(ticket);
        }
        return new TicketSection(TicketsApplication.getInstance().getString(R.string.mfk_zone_tickets), tickets, SectionStyle.STYLE_GRID, 8);
    }

    public static boolean isVisibleSection() {
        return true;
    }

    /**
     * The number of tickets comes from getZoneCount, currently 12, and each one is marked
     * validated. The title is empty and Integer.MAX_VALUE is passed as the last argument.
     */
    public TicketSection getAllZoneTickets() {
        List<Ticket> tickets = new ArrayList<>();
        for (int zoneCount=1; zoneCount <= getZoneCount(); zoneCount++) {
            OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZones(zoneCount));
            ticket.validated = true;
            tickets.add(ticket);
        }
        return new TicketSection("", tickets, SectionStyle.STYLE_GRID, Integer.MAX_VALUE);
    }

    public int getZoneCount() {
            return 12;
    }

    /**
     * This is a prefix test on the station id; a null station or a null id throws
     * NullPointerException.
     */
    public static boolean isDachStation(StationInfo station) {
        return station.id.startsWith("DE") || station.id.startsWith("AT");
    }

    public static boolean isCityPassEnabled() {
        return false;
    }

    public static boolean isTicketMenuEnabled() {
        return true;
    }

    public static boolean isNightModeEnabled() {
        return false;
    }

    public static boolean isBetaEnabled() {
        return false;
    }
}
