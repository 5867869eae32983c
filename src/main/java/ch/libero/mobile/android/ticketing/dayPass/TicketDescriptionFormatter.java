/*
 * Turns ticket, order and route data into localized display text by overriding the zone ticket
 * describer. Each override tries its own zone rules first and defers to the superclass whenever
 * those rules produce no text. A zone set is compared against the fixed sets in
 * DayPassTicketConfig and otherwise reduced to a zone count, while a NumberOfZones descriptor
 * supplies the count directly. Counts of one or two share a single label, and larger counts go
 * through formatZoneCount. Labels such as multi ride card or connecting ticket are then prefixed,
 * and describeMultiCardTicket assembles full top and bottom card lines from these pieces.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import ch.libero.mobile.android.ticketing.R;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescription;
import com.albedor.android.wemlin.tickets.ui.service.common.DescriptionBuilder;
import com.albedor.android.wemlin.tickets.ui.service.common.ZoneTicketDescriber;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Extends "ZoneTicketDescriber" and overrides some methods in order to provide
 * specific handling for special requirements in this solution.
 */
public final class TicketDescriptionFormatter extends ZoneTicketDescriber {
    /**
     * Solution specific name of a purchased multi ride card ticket.
     */
    @Override
    public String describePurchasedTicket(PurchasedTicketBase purchasedTicket) {
        // A null description means no rule matched, and the return line then falls back to the
        // superclass. Only a multi card ticket wrapping a zone ticket can get text from this
        // method.
        String description = null;
        if (purchasedTicket instanceof MultiCardTicket) {
            MultiCardTicket purchasedMultiCardTicket = (MultiCardTicket) purchasedTicket;
            if (purchasedMultiCardTicket.prototype instanceof PurchasedZoneTicket) {
                PurchasedZoneTicket zoneTicket = (PurchasedZoneTicket) purchasedMultiCardTicket.prototype;
                if (zoneTicket.zoneDescriptor instanceof ZoneSetDescriptor) {
                    ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) zoneTicket.zoneDescriptor;
                    TicketZoneSet zoneSet = zoneSetDescriptor.zoneSet;
                    // The single zone 300 set is checked before the all-zones test, so it gets its
                    // local tariff label. An all-zones set leaves description null and falls back
                    // to the superclass.
                    if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                        description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
                    } else if (!zoneSet.isAllZones()) {
                        // The descriptor's own count wins, and the number of zones in the set is
                        // used only when it is absent. Example: a three-zone set with no stored
                        // count gives 3, which goes to formatZoneCount.
                        Integer numberOfZones = zoneSetDescriptor.getNumberOfZones();
                        if (numberOfZones == null) {
                            numberOfZones = zoneSet.zones.size();
                        }
                        // The Integer is unboxed here, and one and two zones share one label
                        // instead of a counted text.
                        if (numberOfZones == 2 || numberOfZones == 1) {
                            description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                        } else {
                            description = formatZoneCount(numberOfZones);
                        }
                    }
                } else if (zoneTicket.zoneDescriptor instanceof NumberOfZones) {
                    Integer numberOfZones = ((NumberOfZones) zoneTicket.zoneDescriptor).zones;
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = formatZoneCount(numberOfZones);
                    }
                }
            }
            // The multi ride card label is prefixed only when a zone text was found, giving the
            // label, a space and the zone text. Otherwise the superclass describes the whole
            // ticket.
            if (description != null) {
                description = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + description;
            }
        }
        return description == null ? super.describePurchasedTicket(purchasedTicket) : description;
    }

    /**
     * Solution specific name of a connecting or multi ride card order ticket.
     */
    @Override
    public String buildOrderTicketTitle(Ticket orderTicket, StationInfo endStation) {
        String description = null;
        // Only zone order tickets that are validated or flagged special2 get a solution-specific
        // title. Every other ticket goes straight to the superclass.
        if (orderTicket instanceof OrderZoneTicket &&
                (((OrderZoneTicket) orderTicket).validated || ((OrderZoneTicket) orderTicket).special2)) {
            if (((OrderZoneTicket) orderTicket).zoneDescriptor instanceof ZoneSetDescriptor) {
                ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) ((OrderZoneTicket) orderTicket).zoneDescriptor;
                TicketZoneSet zoneSet = zoneSetDescriptor.zoneSet;
                if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                    description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
                } else if (!zoneSet.isAllZones()) {
                    Integer numberOfZones = zoneSetDescriptor.getNumberOfZones();
                    if (numberOfZones == null) {
                        numberOfZones = zoneSet.zones.size();
                    }
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = formatZoneCount(numberOfZones);
                    }
                }
            } else if (((OrderZoneTicket) orderTicket).zoneDescriptor instanceof NumberOfZones) {
                Integer numberOfZones = ((NumberOfZones) ((OrderZoneTicket) orderTicket).zoneDescriptor).zones;
                if (numberOfZones == 2 || numberOfZones == 1) {
                    description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                } else {
                    description = formatZoneCount(numberOfZones);
                }
            }
            // The connecting ticket prefix needs validated, so a ticket that is only special2
            // keeps the plain zone text with no prefix.
            if (((OrderZoneTicket) orderTicket).validated && description != null ) {
                description = TicketsApplication.getInstance().getString(R.string.connecting_ticket) + " " + description;
            }
        }
        return description == null ? super.buildOrderTicketTitle(orderTicket, endStation) : description;
    }

    /**
     * This method is one solution specific override for showing the type of an order ticket.
     */
    @Override
    public String describeOrderTicket(Ticket orderTicket) {
        String description = null;
        // Only a day pass over an all-zones set gets the all zones label. Any other day pass or
        // ticket type falls back to the superclass.
        if (orderTicket instanceof DayPassTicket) {
            Descriptor zoneDescriptor = ((DayPassTicket) orderTicket).zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                if (((ZoneSetDescriptor) zoneDescriptor).zoneSet.isAllZones()) {
                    description = TicketsApplication.getInstance().getString(R.string.all_zones);
                }
            }
        }
        return description == null ? super.describeOrderTicket(orderTicket) : description;
    }

    /**
     * This method is one solution specific override for showing the zone or zone set representation
     * of a ticket.
     */
    @Override
    public String describeZoneDescriptor(Descriptor zoneDescriptor) {
        String description = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor) {
            TicketZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
            // All-zones is tested first, so it wins over the named sets. Each named set maps to
            // its own resource string, and an unnamed set falls back to the superclass.
            if (zoneSet.isAllZones()) {
                description = TicketsApplication.getInstance().getString(R.string.all_zones);
            } else if (DayPassTicketConfig.centralZones.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_100_101_bern);
            } else if (DayPassTicketConfig.zones200.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_200_201_solothurn);
            } else if (DayPassTicketConfig.zones300.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_300_301_biel);
            } else if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
            }
        } else if (zoneDescriptor instanceof NumberOfZones) {
            Integer numberOfZones = ((NumberOfZones) zoneDescriptor).zones;
            // A count of one or two gets the shared label. Any other count is described by the
            // superclass.
            if (numberOfZones == 2 || numberOfZones == 1) {
                description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
            }
        }
        return description == null ? super.describeZoneDescriptor(zoneDescriptor) : description;
    }

    /**
     * Long trip, short trip or zone description of a route.
     */
    @Override
    public String describeRoute(Route route) {
        // The zone descriptor text is the default result, and it is kept only when the route type
        // is none of the three checked types.
        String trip = describeZoneDescriptor(route.zoneDescriptor);
        if (TicketType.LONG_TRIP.equals(route.type)) {
            trip = TicketsApplication.getInstance().getString(R.string.long_trip);
        } else if (TicketType.SHORT_TRIP.equals(route.type)) {
            trip = TicketsApplication.getInstance().getString(R.string.short_trip);
        } else if (TicketType.ZONE_TICKET.equals(route.type)) {
            // Zone tickets use the count-style text. That text is null for a descriptor that is
            // not a zone set, zone count or agency list.
            trip = describeZoneCount(route.zoneDescriptor);
        }
        return trip;
    }

    /**
     * This method is one solution specific override for showing the description of a ticket.
     * Do not change this for overriding just the zone or zone set representation
     * of a ticket but use ZoneTicketDescriber#describeZoneDescriptor instead.
     */
    @Override
    public CharSequence describeOrderTicketWithEndStation(Ticket orderTicket, StationInfo endStation) {
        CharSequence description = null;
        // Zone order tickets always use the count text. Day passes put the day ticket label in
        // front of it, unless they cover all zones, where one fixed resource replaces the whole
        // text.
        if (orderTicket instanceof OrderZoneTicket) {
            Descriptor zoneDescriptor = ((OrderZoneTicket) orderTicket).zoneDescriptor;
            description = describeZoneCount(zoneDescriptor);
        } else if (orderTicket instanceof DayPassTicket) {
            Descriptor zoneDescriptor =
                    ((DayPassTicket) orderTicket).zoneDescriptor;
            // isAllZones is asked on the descriptor itself, so the all-zones day ticket text does
            // not depend on the descriptor kind.
            if (!zoneDescriptor.isAllZones()) {
                String dayTicketText = TicketsApplication.getInstance().getString(R.string.day_ticket);
                String descriptionForOrderOverview = describeZoneCount(zoneDescriptor);
                // If describeZoneCount found no text, the description stays null and the
                // superclass handles the ticket.
                if (descriptionForOrderOverview != null) {
                    description = dayTicketText + " " + descriptionForOrderOverview;
                }
            } else {
                description = TicketsApplication.getInstance().getString(R.string.day_ticket_all_zones_1_day);
            }
        }
        // The end station goes on its own line above the ticket text, for example "<station>\n<day
        // ticket> <zones>".
        if (endStation != null && description != null) {
            description = endStation.getDisplayName() + "\n" + description;
        }
        // The cast assumes every order ticket reaching this point is an BaseTicket; any
        // other type throws ClassCastException here.
        if (description != null && ((BaseTicket) orderTicket).special2) {
            // This prefix is applied after the station line, so the multi ride card label ends up
            // in front of the station name rather than the zone text.
            description = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + description;
        }
        return description == null ? super.describeOrderTicketWithEndStation(orderTicket, endStation) : description;
    }

    /**
     * This method is used for showing the description of a ticket
     */
    @Override
    public String describeZoneCount(Descriptor zoneDescriptor) {
        String description = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor) {
            TicketZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
            if (!zoneSet.isAllZones()) {
                // The three named sets all count as one or two zones here, unlike
                // describeZoneDescriptor, which names each set.
                if (DayPassTicketConfig.centralZones.equals(zoneSet) ||
                        DayPassTicketConfig.zones200.equals(zoneSet) ||
                        DayPassTicketConfig.zones300.equals(zoneSet)) {
                    description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                } else if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                    // This uses the local_tarif_300 resource, not the local_tarif_zone_300 one
                    // used by the title and purchased ticket methods.
                    description = TicketsApplication.getInstance().getString(R.string.local_tarif_300);
                } else {
                    Integer numberOfZones = ((ZoneSetDescriptor) zoneDescriptor).getNumberOfZones();
                    if (numberOfZones == null) {
                        numberOfZones = zoneSet.zones.size();
                    }
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = formatZoneCount(numberOfZones);
                    }
                }
            } else {
                description = TicketsApplication.getInstance().getString(R.string.all_zones);
            }
        } else if (zoneDescriptor instanceof NumberOfZones) {
            Integer numberOfZones = ((NumberOfZones) zoneDescriptor).zones;
            if (numberOfZones == 2 || numberOfZones == 1) {
                description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
            } else {
                description = formatZoneCount(numberOfZones);
            }
        } else if (zoneDescriptor instanceof AgencyListDescriptor) {
            // Agency lists use the superclass zone descriptor text. Any other descriptor type
            // returns null with no fallback, so callers must handle null.
            description = super.describeZoneDescriptor(zoneDescriptor);
        }
        return description;
    }

    /**
     * Returns the ticket description for the provided purchased ticket.
     * The result is displayed in the ticketView.
     */
    @Override
    public TicketDescription getPurchasedTicketLines(PurchasedTicketBase purchasedTicket) {
        TicketDescription ticketDescription = null;

        // This is the top-line prefix for every single ticket variant built below.
        String singleTicketUpper = TicketsApplication.getInstance().getString(R.string.single_ticket);
        if (purchasedTicket instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedTicket;
            Descriptor zoneDescriptor = purchasedZoneTicket.zoneDescriptor;
            // Only zone-set descriptors are handled. A NumberOfZones descriptor leaves the result
            // null, the validated step below is skipped, and the superclass describes the ticket.
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                TicketZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
                if (zoneDescriptor.isAllZones()) {
                    // The resource's newlines become <br/> tags before the text is appended as
                    // formatted text.
                    String zoneDescription = TicketsApplication.getInstance().getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
                    ticketDescription = new TicketDescription(DescriptionBuilder.ofFormatted(singleTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
                } else {
                    // Zone 300 alone is the only case with a bottom line: the local tariff and
                    // single ride text, under a top line built by buildStartStationLine.
                    if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                        String localTarif300Text = TicketsApplication.getInstance().getString(R.string.local_tarif_300);
                        String oneSingleRideText = TicketsApplication.getInstance().getString(R.string.one_single_ride);
                        CharSequence descriptionLineBottom = DescriptionBuilder.ofFormatted(localTarif300Text).
                                appendLineBreak().append(oneSingleRideText).text;
                        CharSequence lineTopStartStation = buildStartStationLine(purchasedTicket, singleTicketUpper);
                        ticketDescription =
                                new TicketDescription(lineTopStartStation, descriptionLineBottom);
                    } else {
                        // This calls the superclass version directly, so the named-set labels of
                        // this class's describeZoneDescriptor are not used here.
                        String zoneDescription = super.describeZoneDescriptor(zoneDescriptor);
                        ticketDescription = new TicketDescription(DescriptionBuilder.ofFormatted(singleTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
                    }
                }
            }
            // A validated ticket gets the uppercase connecting ticket message appended to its top
            // line. Its bottom line is dropped, including the zone 300 bottom line built above.
            if (purchasedZoneTicket.validated && ticketDescription != null) {
                CharSequence connectingTicketDescriptionLine =
                        DescriptionBuilder.ofFormatted(ticketDescription.lineTop).appendLineBreak().append(
                                TicketsApplication.getInstance().getString(R.string.connecting_ticket_purchase_message).toUpperCase()).text;
                ticketDescription = new TicketDescription(connectingTicketDescriptionLine, null);
            }
        }
        return ticketDescription == null ? super.getPurchasedTicketLines(purchasedTicket) : ticketDescription;
    }

    /**
     * Builds a multi card ticket's two display blocks. The top block holds card kind, zones,
     * validity and class; the bottom block holds code, expiry and price.
     */
    @Override
    public TicketDescription describeMultiCardTicket(MultiCardTicket multiCardTicket) {
        // The locale's symbols are kept, but '.' is forced as decimal separator. So 12.5 is shown
        // as "12.50" and then "CHF 12.50" in every locale.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.00", decimalFormatSymbols);

        // The expiry date uses the long date format and is uppercased like the other card texts.
        String validUntil = DateFormats.dateLong.get().format(multiCardTicket.validTo2).toUpperCase();
        PurchasedTicketBase ticket = multiCardTicket.prototype;
        // priceType must be non-null here; any fare other than HALF_PRICE is labelled as adult.
        boolean halfPrice = ticket.priceType.equals(PriceType.HALF_PRICE);

        TicketsApplication tickets = TicketsApplication.getInstance2();
        String type;
        if (halfPrice) {
            type = tickets.getString(R.string.reduced).toUpperCase();
        } else {
            type = tickets.getString(R.string.adult).toUpperCase();
        }
        String ticketClass;
        if (TicketClass.FIRST.equals(ticket.ticketClass)) {
            ticketClass = tickets.getString(R.string.first_class_number_for_mfk).toUpperCase();
        } else {
            ticketClass = tickets.getString(R.string.second_class_number_for_mfk).toUpperCase();
        }
        String price = String.valueOf(decimalFormat.format(multiCardTicket.price));
        String fqCode = multiCardTicket.code2;
        price = "CHF " + price;

        // The validity map is keyed by the locale resource. When that key is missing, the first
        // key in the map's iteration order is used, and a missing map gives an empty text.
        String locale = tickets.getString(R.string.locale);
        Map<String, String> validityText = multiCardTicket.validityText;
        String validityTextTranslated;
        if (validityText != null) {
            validityTextTranslated = validityText.get(locale);
            if (validityTextTranslated == null) {
                validityTextTranslated = validityText.get(validityText.keySet().iterator().next());
            }
        } else {
            validityTextTranslated = "";
        }

        // describeMultiCardZones may return null for a zone or day pass ticket whose descriptor
        // matches none of the cases in describeZoneCount, in which case toString()
        // throws.
        String mfkType = describeMultiCardZones(multiCardTicket).toString().toUpperCase();
        String singleRide = tickets.getString(R.string.single_ride_mfk);
        String expires = tickets.getString(R.string.expires_for_mfk) + ":";

        CharSequence bottomLine = null;
        // Short trip and zone-300-only cards start the bottom line with the single ride text.
        // Every other card starts with the code.
        if (ticket instanceof PurchasedShortTripTicket) {
            bottomLine = DescriptionBuilder.empty()
                    .append(singleRide)
                    .appendLineBreak().append(fqCode)
                    .appendLineBreak().append(expires)
                    .appendSpace().append(validUntil)
                    .appendLineBreak().append(price).text;
        } else if (ticket instanceof PurchasedZoneTicket) {
            Descriptor zoneDescriptor = ((PurchasedZoneTicket) ticket).zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                zoneDescriptor = (ZoneSetDescriptor) zoneDescriptor;
                TicketZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
                if (DayPassTicketConfig.zone300Only.equals(zoneSet)) {
                    bottomLine = DescriptionBuilder.of(singleRide)
                            .appendLineBreak().append(fqCode)
                            .appendLineBreak().append(expires)
                            .appendSpace().append(validUntil)
                            .appendLineBreak().append(price).text;
                    // For zone 300 alone, the zone text in the top line is replaced by its own
                    // multi card label.
                    mfkType = tickets.getString(R.string.local_tarif_300_for_mfk_ticket).toUpperCase();
                }
            }
        }

        // The default bottom line is the code, then the expiry label and date, then the price,
        // each on its own line.
        if (bottomLine == null) {
            bottomLine = DescriptionBuilder.of(fqCode)
                    .appendLineBreak().append(expires)
                    .appendSpace().append(validUntil)
                    .appendLineBreak().append(price).text;
        }

        // Day pass cards are headed with the multi day pass label, and every other card with the
        // multi ride card label.
        DescriptionBuilder ticketDectriptionBuilder = DescriptionBuilder.of(ticket instanceof PurchasedDayPassTicket ?
                tickets.getString(R.string.multi_daypass_ticket).toUpperCase() : tickets.getString(R.string.multi_ride_card).toUpperCase())
                .appendLineBreak().appendFormatted(mfkType)
                .appendLineBreak().append(tickets.getString(R.string.valid) + ":")
                .appendSpace().appendSpace()
                .append(validityTextTranslated.toUpperCase())
                .appendLineBreak();
        // Only non-day-pass cards get the extra mfk_valid_for line before the class line.
        if (!(ticket instanceof PurchasedDayPassTicket)) {
            ticketDectriptionBuilder = ticketDectriptionBuilder.append(tickets.getString(R.string.mfk_valid_for)).appendLineBreak();
        }
        // The top line ends with class number, class suffix and fare type, for example "<class>
        // <suffix> <reduced>".
        CharSequence topLine = ticketDectriptionBuilder.appendFormatted(ticketClass)
                .appendSpace()
                .append(tickets.getString(R.string.ticket_class_suffix).toUpperCase())
                .appendSpace().appendFormatted(type).text;

        return new TicketDescription(topLine, bottomLine);
    }

    /**
     * The returned text becomes the zone line of describeMultiCardTicket, where it is uppercased.
     */
    @Override
    public CharSequence describeMultiCardZones(MultiCardTicket purchasedMultiCardTicket) {
        // Both zone tickets and day passes are described through describeZoneCount;
        // other wrapped tickets use the superclass.
        if (purchasedMultiCardTicket.prototype instanceof PurchasedZoneTicket) {
            return describeZoneCount(((PurchasedZoneTicket) purchasedMultiCardTicket.prototype).zoneDescriptor);
        } else if (purchasedMultiCardTicket.prototype instanceof PurchasedDayPassTicket) {
            return describeZoneCount(((PurchasedDayPassTicket) purchasedMultiCardTicket.prototype).zoneDescriptor);
        } else {
            return super.describeMultiCardZones(purchasedMultiCardTicket);
        }
    }
}
