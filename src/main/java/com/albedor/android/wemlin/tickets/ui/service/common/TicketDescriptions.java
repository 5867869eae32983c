/*
 * Builds the user-visible text for tickets: titles for tickets being ordered, route labels, and
 * descriptions of purchased tickets and multi-ride cards. Each public method dispatches on the
 * runtime type of its argument through an instanceof chain, where the first matching branch wins,
 * and takes localized strings from the TicketsApplication singleton. Zone wording is shared
 * through describeZoneDescriptor, formatZoneCount and getZoneWord. Validated tickets are labelled
 * as connecting tickets, and for zone sets they show only the zones added beyond their base set.
 * The class holds no fields, so its results depend only on the argument and the app's resources.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassPlusTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.model.order.NightTicket;
import com.albedor.android.wemlin.tickets.model.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketWithEndStation;
import com.albedor.android.wemlin.tickets.model2.AgencyDescriptor;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.util.HtmlUtils;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TicketDescriptions {

    /**
     * Gives a short title for an order ticket with no end station. A LongTripTicket therefore
     * always gets the plain long-trip text and never a zone number.
     */
    public String describeOrderTicket(Ticket orderTicket) {
        return buildOrderTicketTitle(orderTicket, null);
    }

    /**
     * Builds a summary, not a title: for some ticket types it picks a summary string, and
     * otherwise it falls back to buildOrderTicketTitle. The end station's display name goes on its
     * own line above the text, and a multi-ride-card label goes in front of everything. For
     * example, a special2 long-trip ticket ending at station S gives the multi-ride label, a
     * space, then "S", a newline and the long-trip text.
     */
    public CharSequence describeOrderTicketWithEndStation(Ticket orderTicket, StationInfo endStation) {
        String result = null;
        // This type is tested before NightTicket and DayPassTicket, so a ticket that matches
        // several of these checks gets the nine o'clock summary text.
        if (orderTicket instanceof NineOClockDayPassTicket) {
            result = TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_summary_description);
        } else if (orderTicket instanceof NightTicket) {
            result = TicketsApplication.getInstance().getString(R.string.night_ticket);
        } else if (orderTicket instanceof DayPassTicket) {
            Descriptor zoneDescriptor = ((DayPassTicket) orderTicket).zoneDescriptor;
            // Only a zone set that covers all zones gets the one-day all-zones text. Any other day
            // pass keeps result null and falls through to the generic title.
            if (zoneDescriptor instanceof ZoneSetDescriptor && zoneDescriptor.isAllZones()) {
                result = TicketsApplication.getInstance().getString(R.string.day_ticket_all_zones_1_day);
            }
        } else if (orderTicket instanceof LongTripTicket) {
            // Without an end station, result stays null here, but the fallback title also gives
            // the long-trip text because buildOrderTicketTitle is called with a null station.
            if (endStation != null) {
                result = TicketsApplication.getInstance().getString(R.string.long_trip);
            }
        }
        if (result == null) {
            result = buildOrderTicketTitle(orderTicket, null);
        }
        // Runs after the fallback, so the station line is added above whichever text was chosen.
        if (endStation != null) {
            result = endStation.getDisplayName() + "\n" + result;
        }
        // The multi-ride prefix is added last, so it comes before the end-station line as well as
        // the title.
        if (orderTicket instanceof BaseTicket && ((BaseTicket) orderTicket).special2) {
            String regardsSingleRide = TicketsApplication.getInstance().getString(R.string.multi_ride_card);
            result = regardsSingleRide + " " + result;
        }

        return result;
    }

    /**
     * Picks the title text from the first ticket type that matches, then puts the special-ticket
     * label in front when the ticket's special flag is set. If no branch matches, result stays
     * null, and with the special flag set the label is joined to the text "null".
     */
    public String buildOrderTicketTitle(Ticket orderTicket, StationInfo endStation) {
        String result = null;
        if (orderTicket instanceof LongTripTicket) {
            // The end station matters only for a long trip. When the station carries a zone, the
            // title becomes the zone word followed by that zone, for example "Zone 110" if the
            // zone is "110".
            String zone = endStation != null ? endStation.zone : null;
            if (zone != null) {
                result = TicketsApplication.getInstance().getString(R.string.zone) + " " + zone;
            } else {
                result = TicketsApplication.getInstance().getString(R.string.long_trip);
            }
        } else if (orderTicket instanceof ShortTripTicket) {
            result = TicketsApplication.getInstance().getResources().getString(R.string.short_trip);
        } else if (orderTicket instanceof OrderZoneTicket) {
            OrderZoneTicket orderZoneTicket = (OrderZoneTicket) orderTicket;
            // The zone description is the default. For a validated ticket with a zone set, it is
            // replaced by the count of added zones.
            result = describeZoneDescriptor(orderZoneTicket.zoneDescriptor);
            String additionalZonesText = getStartStationText(orderZoneTicket);
            if (additionalZonesText != null) {
                result = additionalZonesText;
            }
            // Validated zone tickets are connecting tickets, so the connecting-single-ticket label
            // goes in front of the zone or added-zone text.
            if (orderZoneTicket.validated) {
                String existingZoneTicket = TicketsApplication.getInstance().getString(R.string.connecting_single_ticket);
                result = existingZoneTicket + " " + result;
            }
        } else if (orderTicket instanceof NineOClockDayPassTicket) {
            result = TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_ticket_description_top);
        } else if (orderTicket instanceof NightTicket) {
            result = TicketsApplication.getInstance().getString(R.string.night_ticket);
        } else if (orderTicket instanceof DayPassTicket) {
            // Day passes put the label in front of the zone text. The label is switched to the
            // connecting day-pass text when the ticket is validated, and the added-zone text
            // replaces the zone description in the same way as for zone tickets.
            DayPassTicket orderDayPassTicket = (DayPassTicket) orderTicket;
            String dayTicket = TicketsApplication.getInstance().getString(R.string.day_ticket);
            if (orderDayPassTicket.validated) {
                dayTicket = TicketsApplication.getInstance().getString(R.string.connecting_daypass_ticket);
            }

            result = describeZoneDescriptor(orderDayPassTicket.zoneDescriptor);
            String additionalZonesText = getStartStationText(orderDayPassTicket);
            if (additionalZonesText != null) {
                result = additionalZonesText;
            }
            result = dayTicket + " " + result;

        } else if (orderTicket instanceof TicketWithEndStation) {
            TicketWithEndStation ticketWithEndStation = (TicketWithEndStation) orderTicket;
            StationInfo endStation1 = ticketWithEndStation.endStation;
            // The R.string.to resource is used as a format pattern, and the end station's display
            // name fills it. This assumes endStation is set on tickets of this type.
            result = String.format(TicketsApplication.getInstance().getString(R.string.to), endStation1.getDisplayName());
        } else if (orderTicket instanceof ConnectingTicket) {
            result = TicketsApplication.getInstance().getString(R.string.connecting_ticket);
        } else if (orderTicket instanceof DayPassPlusTicket) {
            result = TicketsApplication.getInstance().getString(R.string.tk_plus);
        }

        if (orderTicket.special) {
            result = TicketsApplication.getInstance().getResources().getString(R.string.special_ticket_title) + " " + result;
        }
        return result;
    }

    /**
     * Returns the added-zone text only for validated OrderZoneTicket or DayPassTicket orders whose
     * descriptor is a ZoneSetDescriptor. In every other case it returns null, and callers then
     * keep their ordinary zone description.
     */
    protected static String getStartStationText(BaseTicket orderTicketWithStartStation) {
        String result = null;
        if (orderTicketWithStartStation.validated) {
            if (orderTicketWithStartStation instanceof OrderZoneTicket) {
                OrderZoneTicket orderZoneTicket = (OrderZoneTicket) orderTicketWithStartStation;
                if (orderZoneTicket.zoneDescriptor instanceof ZoneSetDescriptor) {
                    // The descriptor's zone set is the full coverage of the ticket. The ticket's
                    // own zoneSet is the base, and its zones are subtracted from that coverage.
                    result = describeAdditionalZones(((ZoneSetDescriptor) orderZoneTicket.zoneDescriptor).zoneSet, orderZoneTicket.zoneSet);
                }
            } else if (orderTicketWithStartStation instanceof DayPassTicket) {
                DayPassTicket orderDayPassTicket = (DayPassTicket) orderTicketWithStartStation;
                if (orderDayPassTicket.zoneDescriptor instanceof ZoneSetDescriptor) {
                    result = describeAdditionalZones(((ZoneSetDescriptor) orderDayPassTicket.zoneDescriptor).zoneSet, orderDayPassTicket.zoneSet);
                }
            }
        }
        return result;
    }

    /**
     * Describes how many zones zoneSet adds on top of baseZoneSet. For example, zoneSet {10, 11,
     * 12} with base {10} leaves {11, 12}, which gives "2" followed by the plural added-zones text.
     * A zoneSet covering all zones gives the all-zones text instead of a count.
     */
    private static String describeAdditionalZones(TicketZoneSet zoneSet, TicketZoneSet baseZoneSet) {
        String additionalZonesText;
        if (zoneSet.isAllZones()) {
            additionalZonesText = TicketsApplication.getInstance().getString(R.string.all_zones);
        } else {
            int additionalZonesNumber;
            try {
                // A missing base, or a base covering all zones, has no meaningful difference. The
                // exception is caught below and the count becomes 0.
                if (baseZoneSet == null || baseZoneSet.isAllZones()) {
                    throw new InvalidParameterException("ticketZoneSet for subtraction must not be null or all zones");
                }
                if (zoneSet.isAllZones()) {
                    throw new InvalidParameterException("Can not subtract zones from zone set with all zones");
                }
                // zones of zoneSet that are not part of baseZoneSet, in their original order
                LinkedHashSet<String> remainingZones = new LinkedHashSet<>();
                // Starting from all of zoneSet's zones and removing each base zone keeps the
                // remaining zones in zoneSet's order. Base zones that are not in zoneSet are
                // simply ignored.
                remainingZones.addAll(zoneSet.zones);
                for (String zone : baseZoneSet.zones) {
                    remainingZones.remove(zone);
                }
                // The count is taken after the remaining zones are rebuilt through
                // TicketZoneSet.of, so it is the size of that rebuilt set and not simply
                // the size of remainingZones.
                additionalZonesNumber = TicketZoneSet.of(remainingZones.toArray(new String[remainingZones.size()])).zones.size();
            } catch (InvalidParameterException e) {
                // When subtraction is rejected, 0 is shown. Because 0 is not 1, it is paired with
                // the plural added-zones text, giving "0" followed by that text.
                additionalZonesNumber = 0;
            }
            // Only a count of exactly 1 uses the singular text. All other counts, including 0, use
            // the plural.
            additionalZonesText = additionalZonesNumber + " " + (additionalZonesNumber == 1
                    ? TicketsApplication.getInstance().getString(R.string.additional_zone)
                    : TicketsApplication.getInstance().getString(R.string.additional_zones));
        }
        return additionalZonesText;
    }

    /**
     * A route's own description always wins. Otherwise the zone description is the default, and
     * the long-trip, short-trip and zone-ticket types override it.
     */
    public String describeRoute(Route route) {
        String result;
        if (route.description != null) {
            result = route.description;
        } else {
            result = describeZoneDescriptor(route.zoneDescriptor);
            if (TicketType.LONG_TRIP.equals(route.type)) {
                result = TicketsApplication.getInstance().getString(R.string.long_trip);
            } else if (TicketType.SHORT_TRIP.equals(route.type)) {
                result = TicketsApplication.getInstance().getString(R.string.short_trip);
            } else if (TicketType.ZONE_TICKET.equals(route.type)) {
                // For zone tickets the text is a count such as "3" followed by the zones word. A
                // zone set that covers all zones gets the all-zones text instead of a count.
                if (route.zoneDescriptor instanceof NumberOfZones) {
                    result = formatZoneCount(((NumberOfZones) route.zoneDescriptor).zones);
                } else if (route.zoneDescriptor instanceof ZoneSetDescriptor) {
                    ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) route.zoneDescriptor;
                    result = zoneSetDescriptor.zoneSet.isAllZones() ? TicketsApplication.getInstance().getString(R.string.all_zones)
                            : formatZoneCount(zoneSetDescriptor.getNumberOfZones());
                } else {
                    // Zone tickets with any other kind of descriptor keep the general zone
                    // description, which is null for descriptor types that describeZoneDescriptor
                    // does not handle.
                    result = describeZoneDescriptor(route.zoneDescriptor);
                }
            }
        }
        return result;
    }

    /**
     * Returns a top and bottom line for a purchased ticket. The start-station block is built
     * first, so that branches that show a station can put it in the top line. It stays null when
     * the ticket has no start station or is not a StationTicket. Types not listed below leave the
     * result null.
     */
    public TicketDescription getPurchasedTicketLines(PurchasedTicketBase purchasedTicket) {
        TicketDescription result = null;
        CharSequence descriptionLineTopStartStation = null;
        if (purchasedTicket instanceof StationTicket) {
            StationInfo tmp = ((StationTicket) purchasedTicket).startStation;
            if (tmp != null) {
                String stationName = tmp.name;
                String stationLocality = tmp.place;
                // When the station name differs from its locality, both are shown on two lines.
                // When they are equal, only the bold name is shown, so the same word is not
                // repeated.
                if (!stationName.equals(stationLocality)) {
                    descriptionLineTopStartStation = DescriptionBuilder.of(stationName)
                            .appendLineBreak()
                            .appendFormatted(stationLocality)
                            .text;
                } else {
                    descriptionLineTopStartStation = HtmlUtils.toBoldHtml(stationName);
                }
            }
        }

        TicketsApplication application = TicketsApplication.getInstance2();


        // The branches are checked in this order, so a ticket matching several types is described
        // by the first one.
        if (purchasedTicket instanceof PurchasedRegularTicket) {
            final String tk_plus = TicketsApplication.getInstance().getString(R.string.tk_plus);
            final String validity = application.getString(R.string.tk_validity);
            CharSequence descriptionLineTop = DescriptionBuilder.ofFormatted(tk_plus)
                    .appendLineBreak()
                    .append(validity)
                    .text;
            result = new TicketDescription(descriptionLineTop, null);
        } else if (purchasedTicket instanceof PurchasedBasicTicket) {
            final String LongTrip = application.getString(R.string.long_trip);
            CharSequence descriptionLineBottom = HtmlUtils.toBoldHtml(LongTrip);
            // A long-trip ticket shows its start station on top and the bold long-trip text at the
            // bottom.
            result = new TicketDescription(descriptionLineTopStartStation, descriptionLineBottom);
        } else if (purchasedTicket instanceof PurchasedShortTripTicket) {
            final String ShortTrip = application.getString(R.string.short_trip);
            final String ShortTripDescription = application.getString(R.string.short_trip_explanation_text);
            // Short trips add a small explanation under the short-trip label in the bottom line.
            CharSequence descriptionLineBottom = DescriptionBuilder.ofFormatted(ShortTrip)
                    .appendLineBreak()
                    .appendSmall(ShortTripDescription)
                    .text;
            result = new TicketDescription(descriptionLineTopStartStation, descriptionLineBottom);
        } else if (purchasedTicket instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedTicket;
            final Descriptor zoneDescriptor = purchasedZoneTicket.zoneDescriptor;
            boolean connectingTicket = purchasedZoneTicket.validated;
            // Zone text here comes from the application's TicketDescriptions, not from
            // describeZoneDescriptor in this class.
            String zoneDescription = application.getTicketDescriptions().describeZoneDescriptor(zoneDescriptor);

            // A connecting zone ticket puts everything in the top line: the connecting label, the
            // zones, and the purchase message. It has no bottom line and does not show the start
            // station.
            if (connectingTicket) {
                final String connectingSingleTicket = application.getString(R.string.connecting_single_ticket);
                final String connectRequired = application.getString(R.string.connecting_ticket_purchase_message);
                CharSequence descriptionLineTop = DescriptionBuilder.ofFormatted(connectingSingleTicket)
                        .appendLineBreak()
                        .appendFormatted(zoneDescription)
                        .appendLineBreak()
                        .append(connectRequired)
                        .text;
                result = new TicketDescription(descriptionLineTop, null);

            } else {
                CharSequence descriptionLineBottom = HtmlUtils.toBoldHtml(zoneDescription);
                result = new TicketDescription(descriptionLineTopStartStation, descriptionLineBottom);

                // For agency-list descriptors with a known station, the top line is rebuilt as
                // start station, station name and station place on separate lines. The bold zone
                // text stays at the bottom.
                if (zoneDescriptor instanceof AgencyListDescriptor) {
                    final StationInfo endStation = purchasedZoneTicket.station;
                    if (endStation != null) {
                        final CharSequence newDescriptionLineTop = DescriptionBuilder.of(descriptionLineTopStartStation)
                                .appendLineBreak()
                                .append(endStation.name)
                                .appendLineBreak()
                                .appendFormatted(endStation.place)
                                .text;
                        result = new TicketDescription(newDescriptionLineTop, descriptionLineBottom);
                    }
                }
            }

        } else if (purchasedTicket instanceof PurchasedNineOClockDayPassTicket) {
            final String NineOclockTitle = application.getString(R.string.nine_o_clock_daypass_ticket_description_top);
            final String NineOclockDescription = application.getString(R.string.nine_o_clock_daypass_ticket_description_bottom);
            CharSequence descriptionLineTop = DescriptionBuilder.ofFormatted(NineOclockTitle)
                    .appendLineBreak()
                    .append(NineOclockDescription)
                    .text;

            result = new TicketDescription(descriptionLineTop, null);
        } else if (purchasedTicket instanceof PurchasedNightTicket) {
            final String nightTicket = application.getString(R.string.night_ticket);
            CharSequence descriptionLineTop = DescriptionBuilder.ofFormatted(nightTicket).text;
            result = new TicketDescription(descriptionLineTop, null);
        } else if (purchasedTicket instanceof PurchasedDayPassTicket) {
            final PurchasedDayPassTicket dayPassTicket = (PurchasedDayPassTicket) purchasedTicket;
            final Descriptor zoneDescriptor = dayPassTicket.zoneDescriptor;
            String dayTicke = application.getString(R.string.day_ticket);
            if (dayPassTicket.validated) {
                dayTicke = application.getString(R.string.connecting_daypass_ticket);
            }
            final String zoneDescription = application.getTicketDescriptions().describeZoneDescriptor(zoneDescriptor);
            // A zone-set day pass puts the day label and its zone text on two lines in the top
            // slot and leaves the bottom empty.
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                CharSequence descriptionLineBottom = DescriptionBuilder.ofFormatted(dayTicke)
                        .appendLineBreak()
                        .append(zoneDescription).text;
                result = new TicketDescription(descriptionLineBottom, null);

            } else if (zoneDescriptor instanceof NumberOfZones) {
                // A validated day pass counted by number of zones is treated like a connecting
                // zone ticket: the label, the zones and the purchase message all go in the top
                // line.
                if (dayPassTicket.validated) {
                    final String connectRequired = application.getString(R.string.connecting_ticket_purchase_message);
                    CharSequence descriptionLineTop = DescriptionBuilder.ofFormatted(dayTicke)
                            .appendLineBreak()
                            .appendFormatted(zoneDescription)
                            .appendLineBreak()
                            .append(connectRequired)
                            .text;
                    result = new TicketDescription(descriptionLineTop, null);
                } else {
                    // A non-validated count-based day pass shows the start station on top, with
                    // the label and zone text on one line separated by a space.
                    CharSequence descriptionLineBottom = DescriptionBuilder.ofFormatted(dayTicke)
                            .appendSpace()
                            .appendFormatted(zoneDescription)
                            .text;
                    result = new TicketDescription(descriptionLineTopStartStation, descriptionLineBottom);
                }
            } else {
                // Any other descriptor type is laid out in the same way as the non-validated
                // count-based case.
                CharSequence descriptionLineBottom = DescriptionBuilder.ofFormatted(dayTicke)
                        .appendSpace()
                        .appendFormatted(zoneDescription)
                        .text;
                result = new TicketDescription(descriptionLineTopStartStation, descriptionLineBottom);
            }
        }
        return result;
    }

    /**
     * Gives a one-line text for a purchased ticket that includes the start station where one
     * applies.
     */
    public String describePurchasedTicket(PurchasedTicketBase purchasedTicket) {
        return buildPurchasedTicketText(purchasedTicket, true);
    }

    /**
     * Builds the one-line text for each purchased type. Station-based types start with the
     * station's display name when showStartStationIfAny is true, for example "Station - " followed
     * by the long-trip text. Unmatched types return null.
     */
    private String buildPurchasedTicketText(PurchasedTicketBase purchasedTicket, boolean showStartStationIfAny) {
        String result = null;

        TicketsApplication application = TicketsApplication.getInstance2();
        if (purchasedTicket instanceof PurchasedBasicTicket) {
            PurchasedBasicTicket purchasedLongTripTicket = (PurchasedBasicTicket) purchasedTicket;
            // The start station is read only when the flag is set, so this assumes startStation is
            // present on basic and short-trip tickets whenever the flag is true.
            result = (showStartStationIfAny ? purchasedLongTripTicket.startStation.getDisplayName() + " - " : "")
                    + application.getString(R.string.long_trip);
        } else if (purchasedTicket instanceof PurchasedShortTripTicket) {
            PurchasedShortTripTicket purchasedShortTripTicket = (PurchasedShortTripTicket) purchasedTicket;
            result = (showStartStationIfAny ? purchasedShortTripTicket.startStation.getDisplayName() + " - " : "")
                    + application.getString(R.string.short_trip);
        } else if (purchasedTicket instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedTicket;
            Descriptor zoneDescriptor = purchasedZoneTicket.zoneDescriptor;
            boolean connecting = purchasedZoneTicket.validated;
            if (connecting) {
                // Connecting zone tickets never show the start station, whatever the caller asked.
                // The connecting label is put in front instead.
                showStartStationIfAny = false;
            }
            // Zone tickets join the station and zones with a single space, not with the " - " used
            // by the trip types above.
            result = (showStartStationIfAny ? purchasedZoneTicket.startStation.getDisplayName() + " " : "")
                    + describeZoneDescriptor(zoneDescriptor);
            if (connecting) {
                result = application.getString(R.string.connecting_single_ticket) + " " + result;
            }
        } else if (purchasedTicket instanceof PurchasedNightTicket) {
            result = application.getString(R.string.night_ticket);
        } else if (purchasedTicket instanceof PurchasedNineOClockDayPassTicket) {
            result = application.getString(R.string.nine_o_clock_daypass_summary_description);
        } else if (purchasedTicket instanceof PurchasedDayPassTicket) {
            PurchasedDayPassTicket purchasedDayPassTicket = (PurchasedDayPassTicket) purchasedTicket;
            Descriptor zoneDescriptor = purchasedDayPassTicket.zoneDescriptor;
            // A zone-set day pass covering all zones gets its own one-day text. Any other day pass
            // falls through to the label and zone text below.
            if (zoneDescriptor instanceof ZoneSetDescriptor && zoneDescriptor.isAllZones()) {
                result = application.getString(R.string.day_ticket_all_zones_1_day);
            }
            if (result == null) {
                String dayTicket = application.getString(R.string.day_ticket);
                if (purchasedDayPassTicket.validated) {
                    dayTicket = application.getString(R.string.connecting_daypass_ticket);
                }
                result = dayTicket + " " + describeZoneDescriptor(zoneDescriptor);

            }
        } else if (purchasedTicket instanceof MultiCardTicket) {
            // Multi-ride cards describe their prototype ticket by calling this method again with
            // the station flag off, then put the multi-ride label in front.
            result = application.getString(R.string.multi_ride_card) + " " + buildPurchasedTicketText(((MultiCardTicket) purchasedTicket).prototype, false);
        }
        return result;
    }

    /**
     * Turns a zone descriptor into readable text. It handles agency lists, zone counts and zone
     * sets, and returns null for any other descriptor type or for null.
     */
    public String describeZoneDescriptor(Descriptor zoneDescriptor) {
        String zonesDescription = null;
        if (zoneDescriptor instanceof AgencyListDescriptor) {
            // The descriptor's value is cast unchecked to a list of agency descriptors. The cast
            // assumes an AgencyListDescriptor always holds such a list.
            List<AgencyDescriptor> agencyListDescriptor = (List) zoneDescriptor.getValue();
            Iterator<AgencyDescriptor> iterator = agencyListDescriptor.iterator();
            StringBuilder descriptionBuilder = new StringBuilder();
            // A single agency with a zone count is shown as a plain zone count with no agency name.
            // Otherwise agencies are shown as "A 2, B 3"; an agency without a zone count shows only its name.
            if (agencyListDescriptor.size() == 1 && agencyListDescriptor.get(0).numberOfZonesDescriptor != null) {
                String descriptor = describeZoneCount(agencyListDescriptor.get(0).numberOfZonesDescriptor);
                zonesDescription = descriptor;
            } else {
                while (iterator.hasNext()) {
                    AgencyDescriptor zonesForAgency = iterator.next();
                    String agency = zonesForAgency.agency;
                    NumberOfZones numberOfZonesDescriptor = zonesForAgency.numberOfZonesDescriptor;
                    descriptionBuilder.append(agency);
                    if (numberOfZonesDescriptor != null) {
                        descriptionBuilder.append(' ');
                        // Only the raw zone count is appended here, with no zones word, so two
                        // agencies give text like "A 2, B 3".
                        descriptionBuilder.append(numberOfZonesDescriptor.zones);
                    }

                    if (iterator.hasNext()) {
                        descriptionBuilder.append(", ");
                    }
                }
                zonesDescription = descriptionBuilder.toString();
            }
        } else if (zoneDescriptor instanceof NumberOfZones) {
            NumberOfZones numberOfZonesDescriptor = (NumberOfZones) zoneDescriptor;
            zonesDescription = describeZoneCount(numberOfZonesDescriptor);
        } else if (zoneDescriptor instanceof ZoneSetDescriptor) {
            ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) zoneDescriptor;
            TicketZoneSet zoneSet = zoneSetDescriptor.zoneSet;
            // A set equal to ALL_ZONES gets the all-zones text. Otherwise the zone word is chosen
            // from the set size and is followed by the set's joinSpace() text, so one zone uses
            // the singular word and two or more use the plural.
            zonesDescription = TicketZoneSet.ALL_ZONES.equals(zoneSet) ? TicketsApplication.getInstance().getString(R.string.all_zones)
                    : (getZoneWord(zoneSet.zones.size()) + " " + zoneSet.joinSpace());
        }
        return zonesDescription;
    }

    private static String describeZoneCount(NumberOfZones zoneDescriptor) {
        int zones = zoneDescriptor.zones;
        return formatZoneCount(zones);
    }

    /**
     * Exactly 1 gives the singular zone string. Every other value, including 0 and negative
     * numbers, gives the plural.
     */
    public static String getZoneWord(int zones) {
        String zoneOrZonesText = zones == 1 ? TicketsApplication.getInstance().getResources().getString(R.string.zone) : TicketsApplication
                .getInstance().getString(R.string.zones);
        return zoneOrZonesText;
    }

    /**
     * Puts the number before its matching word. For example, 1 gives "1" followed by the zone
     * string, and 4 gives "4" followed by the zones string.
     */
    public static String formatZoneCount(int zones) {

        String zoneOrZonesText = getZoneWord(zones);

        return zones + " " + zoneOrZonesText;
    }

    /**
     * Gives the bold zone or trip text for a multi-ride card's prototype. Prototypes of other
     * types leave result null before it is passed to toBoldHtml.
     */
    public CharSequence describeMultiCardZones(MultiCardTicket purchasedMultiCardTicket) {
        String result = null;

        if (purchasedMultiCardTicket.prototype instanceof PurchasedBasicTicket) {
            result = TicketsApplication.getInstance().getString(R.string.long_trip);
        } else if (purchasedMultiCardTicket.prototype instanceof PurchasedShortTripTicket) {
            result = TicketsApplication.getInstance().getResources().getString(R.string.short_trip);
        } else if (purchasedMultiCardTicket.prototype instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedMultiCardTicket.prototype;
            result = describeZoneDescriptor(purchasedZoneTicket.zoneDescriptor);
        } else if (purchasedMultiCardTicket.prototype instanceof PurchasedDayPassTicket) {
            PurchasedDayPassTicket purchasedDayPassTicket = (PurchasedDayPassTicket) purchasedMultiCardTicket.prototype;
            result = describeZoneDescriptor(purchasedDayPassTicket.zoneDescriptor);
        }

        return HtmlUtils.toBoldHtml(result);
    }

    /**
     * Builds the two lines for a multi-ride card. The top line holds the card label with price
     * type and class, the zones, and the validity text. The bottom line holds an optional
     * short-trip explanation, the type name, the expiry date and the price.
     */
    public TicketDescription describeMultiCardTicket(MultiCardTicket multiCardTicket) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // The separator is set to '.' whatever the default locale uses, so a price of 12.5 is
        // always shown as "CHF 12.50" and never with a comma.
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", symbols);

        boolean isDaypass = multiCardTicket.prototype instanceof PurchasedDayPassTicket;
        final String validUntil = DateFormats.dateLong.get().format(multiCardTicket.validTo2);

        String type;
        PurchasedTicketBase ticket = multiCardTicket.prototype;
        // Half price is checked before child, and any other price type is shown as adult.
        boolean halfPrice = ticket.priceType.equals(PriceType.HALF_PRICE);
        boolean isChildTicket = ticket.priceType.equals(PriceType.CHILD);
        TicketsApplication app = TicketsApplication.getInstance2();
        if (halfPrice) {
            type = app.getString(R.string.reduced_short);
        } else if (isChildTicket) {
            type = app.getString(R.string.child);
        } else {
            type = app.getString(R.string.adult_short);
        }

        String ticketClass;

        if (TicketClass.FIRST.equals(ticket.ticketClass)) {
            ticketClass = app.getString(R.string.first_class_number);
        } else {
            ticketClass = app.getString(R.string.second_class_number);
        }
        // The class text is the first-class or second-class number string followed by the class
        // suffix string.
        ticketClass += " " + app.getString(R.string.ticket_class_suffix);

        String price = String.valueOf(df.format(multiCardTicket.price));

        String typeAndClass = app.getString(R.string.mfk_short_label) + " " + type + " " + ticketClass;
        String typeName = multiCardTicket.typeName;
        final String validityText = "CHF " + price;

        /* get current locale string */
        String cl = app.getString(R.string.locale);
        Map<String, String> validityTexts = multiCardTicket.validityText;
        String validTil = "";
        if (validityTexts != null) {
            // Looks up the validity text for the current locale. If that key is missing, it takes
            // the first key the map's iterator returns, so which text is used then depends on the
            // map's iteration order. A null map leaves the text empty.
            validTil = validityTexts.get(cl);
            if (validTil == null) {
                // no translation available for current locale -> just take the first
                Set<String> locales = validityTexts.keySet();
                String l = locales.iterator().next();
                validTil = validityTexts.get(l);
            }
        }
        DescriptionBuilder topDescription = DescriptionBuilder.empty().appendFormatted(typeAndClass);

        // Day-pass cards replace the single type-and-class line with two lines: the card label and
        // day-ticket label, then the price type and class.
        if (isDaypass) {
            topDescription = DescriptionBuilder.empty()
                    .appendFormatted(app.getString(R.string.mfk_short_label))
                    .appendSpace()
                    .appendFormatted(app.getString(R.string.day_ticket))
                    .appendLineBreak()
                    .appendFormatted(type)
                    .appendSpace()
                    .appendFormatted(ticketClass);
        }
        // The zones and validity lines are added after either top variant, so they appear on both
        // day-pass and ride cards.
        CharSequence descriptionLineTop = topDescription
                .appendLineBreak()
                .appendFormatted(describeMultiCardZones(multiCardTicket))
                .appendLineBreak()
                .append(app.getString(R.string.valid) + ":")
                .appendSpace().appendFormatted(validTil)
                .text;

        final String description = app.getString(R.string.expiry_date) + ":";
        DescriptionBuilder bottomDescriptionBuilder = DescriptionBuilder.empty();
        // Only short-trip cards get the small explanation at the start of the bottom line. It is
        // followed by a line break, so the type name starts on its own line.
        if (multiCardTicket.prototype instanceof PurchasedShortTripTicket) {
            final String shortTripExplanationText = app.getString(R.string.short_trip_explanation_text);
            bottomDescriptionBuilder = bottomDescriptionBuilder
                    .appendSmall(shortTripExplanationText)
                    .appendLineBreak();
        }
        CharSequence descriptionLineBottom = bottomDescriptionBuilder
                .appendFormatted(typeName)
                .appendLineBreak()
                .append(description).appendSpace().appendFormatted(validUntil)
                .appendLineBreak()
                .append(validityText).text;

        return new TicketDescription(descriptionLineTop, descriptionLineBottom);
    }

    /**
     * Day-pass prototypes get the multi-day title. Every other prototype, including null, gets the
     * multi-ride-card title.
     */
    public static String getMultiCardTitle(MultiCardTicket multiCardTicket) {
        if (multiCardTicket.prototype instanceof PurchasedDayPassTicket) {
            return TicketsApplication.getInstance().getString(R.string.multi_day_ticket);
        } else {
            return TicketsApplication.getInstance().getString(R.string.multi_ride_card);
        }
    }

}
