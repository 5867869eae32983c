/*
 * Builds the user-facing text for zone-based order tickets, routes and purchased tickets. Whenever
 * a case here yields null, it falls back to the TicketDescriptions superclass. Zone sets that
 * cover all zones get the all-zones string, while partial sets get a zone count or the superclass
 * zone text. describeOrderTicketWithEndStation builds its text in layers: the base zone text, the
 * end station, the multi-ride card prefix, the superclass fallback, then the special-ticket prefix
 * as the outermost part. getPurchasedTicketLines returns ticket view lines and uses
 * buildStartStationLine for station-based single tickets.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * The implementation of {@link TicketDescriptions} for zone based tickets.
 */
public class ZoneTicketDescriber extends TicketDescriptions {

    /**
     * Only a day pass whose descriptor is a ZoneSetDescriptor covering all zones is answered here.
     * Every other ticket gets the superclass description, including a day pass with a partial or
     * non-set descriptor.
     */
    @Override
    public String describeOrderTicket(Ticket ticket) {
        String text = null;
        if (ticket instanceof DayPassTicket) {
            DayPassTicket dayPassTicket = (DayPassTicket) ticket;
            Descriptor zoneDescriptor = dayPassTicket.zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor && ((ZoneSetDescriptor) zoneDescriptor).zoneSet.isAllZones()) {
                text = TicketsApplication.getInstance2().getString(R.string.all_zones);
            }
        }
        if (text == null) {

            text = super.describeOrderTicket(ticket);
        }

        return text;
    }

    /**
     * Same all-zones shortcut as describeOrderTicket, applied to a bare descriptor; anything else
     * is described by the superclass.
     */
    @Override
    public String describeZoneDescriptor(Descriptor zoneDescriptor) {
        String text = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor && ((ZoneSetDescriptor) zoneDescriptor).zoneSet.isAllZones()) {
            text = TicketsApplication.getInstance2().getString(R.string.all_zones);
        }
        if (text == null) {

            text = super.describeZoneDescriptor(zoneDescriptor);
        }

        return text;
    }

    /**
     * A route's own description wins when present. Otherwise the type decides: LONG_TRIP and
     * SHORT_TRIP give fixed strings, ZONE_TICKET gives the zone count, and any other type keeps
     * the zone descriptor text.
     */
    @Override
    public String describeRoute(Route route) {
        if (route.description != null) {
            return route.description;
        }

        // This stays the result only for route types other than the three tested below.
        String text = describeZoneDescriptor(route.zoneDescriptor);
        if (TicketType.LONG_TRIP.equals(route.type)) {
            text = TicketsApplication.getInstance2().getString(R.string.long_trip);
        } else if (TicketType.SHORT_TRIP.equals(route.type)) {
            text = TicketsApplication.getInstance2().getString(R.string.short_trip);
        } else if (TicketType.ZONE_TICKET.equals(route.type)) {
            // May yield null when the descriptor is not a ZoneSetDescriptor.
            text = describeZoneCount(route.zoneDescriptor);
        }

        return text;
    }

    /**
     * Returns null only when both this class and the superclass produce nothing, and in that case
     * no prefix is added.
     */
    @Override
    public CharSequence describeOrderTicketWithEndStation(Ticket ticket, StationInfo endStation) {
        CharSequence text = null;
        // Tickets that are neither zone tickets nor day passes skip straight to the superclass
        // fallback below, but still get the special prefix.
        if (ticket instanceof OrderZoneTicket) {

            OrderZoneTicket orderTicket = (OrderZoneTicket) ticket;
            Descriptor zoneDescriptor = orderTicket.zoneDescriptor;
            text = describeZoneCount(zoneDescriptor);
            // If the base description is not null, it replaces the zone count computed just
            // before. It already names a validated ticket a connecting one.
            String baseDescription = describeOrderTicket((OrderZoneTicket) ticket);
            if (baseDescription != null) {
                text = baseDescription;
            }
        } else if (ticket instanceof DayPassTicket) {
            DayPassTicket orderTicket = (DayPassTicket) ticket;
            Descriptor zoneDescriptor = orderTicket.zoneDescriptor;
            // A partial-zone day pass gets a day-ticket or connecting-day-pass prefix before its
            // zone text. An all-zones pass gets one fixed string with no prefix.
            if (!zoneDescriptor.isAllZones()) {
                String start = TicketsApplication.getInstance2().getString(R.string.day_ticket);
                if (orderTicket.validated) {
                    start = TicketsApplication.getInstance2().getString(R.string.connecting_daypass_ticket);
                }
                text = describeZoneCount(zoneDescriptor);
                // Example: a validated pass spanning 3 zones, whose base description is null,
                // becomes the connecting-day-pass string, a space, then formatZoneCount(3).
                String baseDescription = describeOrderTicket((DayPassTicket) ticket);
                if (baseDescription != null) {
                    text = baseDescription;
                }
                // If neither source gives text, the prefix is dropped as well, so the superclass
                // fallback can run.
                if (text != null) {
                    text = start + ' ' + text;
                }
            } else {
                text = TicketsApplication.getInstance2().getString(R.string.day_ticket_all_zones_1_day);
            }
        }

        // The end station's display name goes on its own line above the ticket text.
        if (endStation != null && text != null) {
            text = endStation.getDisplayName() + "\n" + text;
        }

        // Reads special2 through a BaseTicket cast. The multi-ride card prefix goes in front of
        // everything built so far, end station included.
        if (text != null && ((BaseTicket) ticket).special2) {
            text = TicketsApplication.getInstance2().getString(R.string.multi_ride_card) + ' ' + text;
        }

        // A superclass result skips the end station and multi-ride steps above, but still receives
        // the special prefix.
        if (text == null) {

            text = super.describeOrderTicketWithEndStation(ticket, endStation);
        }

        // Added last, so a special multi-ride ticket reads: special title, multi-ride card, then
        // the rest.
        if (text != null && ticket.special) {
            text = TicketsApplication.getInstance2().getString(R.string.special_ticket_title) + ' ' + text;
        }

        return text;
    }

    /**
     * Returns null for any descriptor that is not a ZoneSetDescriptor, null included. Otherwise it
     * returns the all-zones string or formatZoneCount of the number of zones.
     */
    public String describeZoneCount(Descriptor zoneDescriptor) {
        String text = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor) {
            if (((ZoneSetDescriptor) zoneDescriptor).zoneSet.isAllZones()) {
                text = TicketsApplication.getInstance2().getString(R.string.all_zones);
            } else {
                // the returned service is not needed, formatZoneCount is static
                TicketsApplication.getInstance2().getTicketDescriptions();
                int numZones = ((ZoneSetDescriptor) zoneDescriptor).getNumberOfZones();
                text = formatZoneCount(numZones);
            }
        }
        return text;
    }

    /**
     * Long and short trips get a top station line and a bottom ride line. Zone tickets and day
     * passes put everything in the top line and leave the bottom null. Unhandled types, and
     * zone-based tickets whose descriptor is not a ZoneSetDescriptor, fall to the superclass.
     */
    @Override
    public TicketDescription getPurchasedTicketLines(PurchasedTicketBase purchased) {
        TicketDescription desc = null;
        TicketsApplication app = TicketsApplication.getInstance2();
        String singleTicket = app.getString(R.string.single_ticket);
        if (purchased instanceof PurchasedBasicTicket) {
            String longTrip = app.getString(R.string.long_trip);
            String oneSingleRide = app.getString(R.string.one_single_ride);
            // Bottom line: the formatted long-trip label, a line break, then the plain one-ride
            // text.
            CharSequence second = DescriptionBuilder.ofFormatted(longTrip).appendLineBreak().append(oneSingleRide).text;
            // Null when the ticket is not a StationTicket, which leaves the top line empty.
            CharSequence first = buildStartStationLine(purchased, singleTicket);
            desc = new TicketDescription(first, second);
        } else if (purchased instanceof PurchasedShortTripTicket) {
            String shortTrip = app.getString(R.string.short_trip);
            String oneRide = app.getString(R.string.one_single_ride);
            String info = app.getString(R.string.short_trip_explanation_text);
            // Same layout as the long trip, with the short-trip explanation appended in small font
            // after a trailing space.
            CharSequence second = DescriptionBuilder.ofFormatted(shortTrip).appendLineBreak().append(oneRide + ' ').appendSmall(info).text;
            CharSequence first = buildStartStationLine(purchased, singleTicket);
            desc = new TicketDescription(first, second);
        } else if (purchased instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket zoneTicket = (PurchasedZoneTicket) purchased;
            Descriptor zones = zoneTicket.zoneDescriptor;
            // Validated zone tickets are labelled as connecting single tickets.
            if (zoneTicket.validated) {
                singleTicket = app.getString(R.string.connecting_single_ticket);
            }
            if (zones instanceof ZoneSetDescriptor) {
                if (zones.isAllZones()) {
                    // Newlines in the resource string are turned into <br/> tags before it is
                    // appended with appendFormatted.
                    CharSequence second = app.getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
                    desc = new TicketDescription(DescriptionBuilder.ofFormatted(singleTicket).appendLineBreak().appendFormatted(second).text, null);
                } else {
                    // Uses the superclass zone text rather than this class's override, which would
                    // only differ for all zones.
                    CharSequence second = super.describeZoneDescriptor(zones);
                    desc = new TicketDescription(DescriptionBuilder.ofFormatted(singleTicket).appendLineBreak().appendFormatted(second).text, null);
                }
            }
        } else if (purchased instanceof PurchasedDayPassTicket) {
            PurchasedDayPassTicket dayPass = (PurchasedDayPassTicket) purchased;
            CharSequence dayTicket = app.getString(R.string.day_ticket);
            // Validated day passes get the connecting-day-pass label instead of the plain
            // day-ticket one.
            if (dayPass.validated) {
                dayTicket = app.getString(R.string.connecting_daypass_ticket);
            }
            Descriptor zones = dayPass.zoneDescriptor;
            if (zones instanceof ZoneSetDescriptor) {
                if (!zones.isAllZones()) {
                    CharSequence second = super.describeZoneDescriptor(zones);
                    desc = new TicketDescription(DescriptionBuilder.ofFormatted(dayTicket).appendLineBreak().appendFormatted(second).text, null);
                } else {
                    CharSequence second = app.getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
                    desc = new TicketDescription(DescriptionBuilder.ofFormatted(dayTicket).appendLineBreak().appendFormatted(second).text, null);
                }
            }
        }

        if (desc == null) {

            desc = super.getPurchasedTicketLines(purchased);
        }
        return desc;
    }

    /**
     * Top line for station-based tickets: the ticket label, then the station. When name equals
     * place, for example both "Bern", only the formatted place follows the break. Otherwise the
     * plain name and the formatted place go on separate lines. Non-station tickets get null.
     */
    public static CharSequence buildStartStationLine(PurchasedTicketBase purchased, String singleTicket) {
        CharSequence line1 = null;
        if (purchased instanceof StationTicket) {
            StationInfo startStation = ((StationTicket) purchased).startStation;
            if (startStation.name.equals(startStation.place)) {
                line1 = DescriptionBuilder.ofFormatted(singleTicket).appendLineBreak().appendFormatted(startStation.place).text;
            } else {
                line1 = DescriptionBuilder.ofFormatted(singleTicket).appendLineBreak().append(startStation.name).appendLineBreak().appendFormatted(startStation.place).text;
            }
        }
        return line1;
    }
}
