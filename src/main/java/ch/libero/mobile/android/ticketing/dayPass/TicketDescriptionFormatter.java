package ch.libero.mobile.android.ticketing.dayPass;

import ch.libero.mobile.android.ticketing.R;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.domain.station.model.Station;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.domain.ticket.FareType;
import com.albedor.android.wemlin.tickets.domain.ticket.NamedZoneDescriptor;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.domain.ticket.TripType;
import com.albedor.android.wemlin.tickets.domain.ticket.ZoneCountDescriptor;
import com.albedor.android.wemlin.tickets.domain.ticket.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.domain.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.domain.ticket.order.AbstractOrderTicket;
import com.albedor.android.wemlin.tickets.domain.ticket.order.OrderDayTicket;
import com.albedor.android.wemlin.tickets.domain.ticket.order.OrderTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.domain.ticket.purchased.PurchasedMultiCardTicket;
import com.albedor.android.wemlin.tickets.domain.ticket.purchased.PurchasedSingleRideTicket;
import com.albedor.android.wemlin.tickets.domain.ticket.purchased.PurchasedTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescription;
import com.albedor.android.wemlin.tickets.ui.service.description.TicketDescriptionBuilder;
import com.albedor.android.wemlin.tickets.ui.service.description.TicketDescriptionFormatterImpl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Extends "TicketDescriptionFormatterImpl" and overrides some methods in order to provide
 * specific handling for special requirements in this solution.
 */
public final class TicketDescriptionFormatter extends TicketDescriptionFormatterImpl {
    /**
     * Solution specific name of a purchased multi ride card ticket.
     */
    @Override
    public String getPurchasedTicketName(PurchasedTicket purchasedTicket) {
        String description = null;
        if (purchasedTicket instanceof PurchasedMultiCardTicket) {
            PurchasedMultiCardTicket purchasedMultiCardTicket = (PurchasedMultiCardTicket) purchasedTicket;
            if (purchasedMultiCardTicket.ticket instanceof PurchasedZoneTicket) {
                PurchasedZoneTicket zoneTicket = (PurchasedZoneTicket) purchasedMultiCardTicket.ticket;
                if (zoneTicket.zoneDescriptor instanceof ZoneSetDescriptor) {
                    ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) zoneTicket.zoneDescriptor;
                    ZoneSet zoneSet = zoneSetDescriptor.zoneSet;
                    if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                        description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
                    } else if (!zoneSet.isAllZones()) {
                        Integer numberOfZones = zoneSetDescriptor.getNumberOfZones();
                        // A descriptor without an explicit count falls back to the size of the
                        // zone set.
                        if (numberOfZones == null) {
                            numberOfZones = zoneSet.zones.size();
                        }
                        // Counts of one and two share a single label; every other count, including
                        // zero, goes through getNumberOfZonesDescription.
                        if (numberOfZones == 2 || numberOfZones == 1) {
                            description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                        } else {
                            description = getNumberOfZonesDescription(numberOfZones);
                        }
                    }
                } else if (zoneTicket.zoneDescriptor instanceof ZoneCountDescriptor) {
                    // The numeric comparisons below unbox this Integer, so a null count throws
                    // NullPointerException.
                    Integer numberOfZones = ((ZoneCountDescriptor) zoneTicket.zoneDescriptor).numberOfZones;
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = getNumberOfZonesDescription(numberOfZones);
                    }
                }
            }
            // The multi ride card prefix is only added when a zone label was found; otherwise the
            // superclass name is used unchanged.
            if (description != null) {
                description = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + description;
            }
        }
        return description == null ? super.getPurchasedTicketName(purchasedTicket) : description;
    }

    /**
     * Solution specific name of a connecting or multi ride card order ticket.
     */
    @Override
    public String getOrderTicketName(OrderTicket orderTicket, Station endStation) {
        String description = null;
        // Only connecting tickets and multi ride cards get a zone-based name here; all other order
        // tickets use the superclass name.
        if (orderTicket instanceof OrderZoneTicket &&
                (((OrderZoneTicket) orderTicket).connectingTicket || ((OrderZoneTicket) orderTicket).multiRideCard)) {
            if (((OrderZoneTicket) orderTicket).zoneDescriptor instanceof ZoneSetDescriptor) {
                ZoneSetDescriptor zoneSetDescriptor = (ZoneSetDescriptor) ((OrderZoneTicket) orderTicket).zoneDescriptor;
                ZoneSet zoneSet = zoneSetDescriptor.zoneSet;
                if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                    description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
                } else if (!zoneSet.isAllZones()) {
                    Integer numberOfZones = zoneSetDescriptor.getNumberOfZones();
                    if (numberOfZones == null) {
                        numberOfZones = zoneSet.zones.size();
                    }
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = getNumberOfZonesDescription(numberOfZones);
                    }
                }
            } else if (((OrderZoneTicket) orderTicket).zoneDescriptor instanceof ZoneCountDescriptor) {
                Integer numberOfZones = ((ZoneCountDescriptor) ((OrderZoneTicket) orderTicket).zoneDescriptor).numberOfZones;
                if (numberOfZones == 2 || numberOfZones == 1) {
                    description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                } else {
                    description = getNumberOfZonesDescription(numberOfZones);
                }
            }
            // Only connecting tickets get a prefix; a multi ride card keeps the bare zone label
            // here, and its prefix is added in getOrderTicketDescription instead.
            if (((OrderZoneTicket) orderTicket).connectingTicket && description != null ) {
                description = TicketsApplication.getInstance().getString(R.string.connecting_ticket) + " " + description;
            }
        }
        return description == null ? super.getOrderTicketName(orderTicket, endStation) : description;
    }

    /**
     * This method is one solution specific override for showing the type of an order ticket.
     */
    @Override
    public String getOrderTicketType(OrderTicket orderTicket) {
        String description = null;
        if (orderTicket instanceof OrderDayTicket) {
            ZoneDescriptor zoneDescriptor = ((OrderDayTicket) orderTicket).zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                // Only all-zones day tickets are overridden; any other day ticket type comes from
                // the superclass.
                if (((ZoneSetDescriptor) zoneDescriptor).zoneSet.isAllZones()) {
                    description = TicketsApplication.getInstance().getString(R.string.all_zones);
                }
            }
        }
        return description == null ? super.getOrderTicketType(orderTicket) : description;
    }

    /**
     * This method is one solution specific override for showing the zone or zone set representation
     * of a ticket.
     */
    @Override
    public String getZoneDescription(ZoneDescriptor zoneDescriptor) {
        String description = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor) {
            ZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
            // The all-zones check comes first, so it wins even if a named zone set would also
            // match.
            if (zoneSet.isAllZones()) {
                description = TicketsApplication.getInstance().getString(R.string.all_zones);
            } else if (ZoneSets.ZONES_BERN.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_100_101_bern);
            } else if (ZoneSets.ZONES_SOLOTHURN.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_200_201_solothurn);
            } else if (ZoneSets.ZONES_BIEL.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.zones_300_301_biel);
            } else if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.local_tarif_zone_300);
            }
        } else if (zoneDescriptor instanceof ZoneCountDescriptor) {
            Integer numberOfZones = ((ZoneCountDescriptor) zoneDescriptor).numberOfZones;
            // Only counts of one and two are overridden here; other counts are described by the
            // superclass.
            if (numberOfZones == 2 || numberOfZones == 1) {
                description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
            }
        }
        return description == null ? super.getZoneDescription(zoneDescriptor) : description;
    }

    /**
     * Long trip, short trip or zone description of a route.
     */
    @Override
    public String getRouteDescription(Route route) {
        // The zone description is the default; a known trip type overrides it, and the zone ticket
        // type uses the order overview wording instead.
        String trip = getZoneDescription(route.zoneDescriptor);
        if (TripType.LONG_TRIP.equals(route.tripType)) {
            trip = TicketsApplication.getInstance().getString(R.string.long_trip);
        } else if (TripType.SHORT_TRIP.equals(route.tripType)) {
            trip = TicketsApplication.getInstance().getString(R.string.short_trip);
        } else if (TripType.ZONE_TICKET.equals(route.tripType)) {
            trip = getOrderOverviewZoneDescription(route.zoneDescriptor);
        }
        return trip;
    }

    /**
     * This method is one solution specific override for showing the description of a ticket.
     * Do not change this for overriding just the zone or zone set representation
     * of a ticket but use TicketDescriptionFormatterImpl#getZoneDescription instead.
     */
    @Override
    public CharSequence getOrderTicketDescription(OrderTicket orderTicket, Station endStation) {
        CharSequence description = null;
        if (orderTicket instanceof OrderZoneTicket) {
            ZoneDescriptor zoneDescriptor = ((OrderZoneTicket) orderTicket).zoneDescriptor;
            description = getOrderOverviewZoneDescription(zoneDescriptor);
        } else if (orderTicket instanceof OrderDayTicket) {
            ZoneDescriptor zoneDescriptor =
                    ((OrderDayTicket) orderTicket).zoneDescriptor;
            // Day tickets covering all zones get one fixed text; the others combine the day ticket
            // label with the zone label, and stay null when no zone label exists.
            if (!zoneDescriptor.coversAllZones()) {
                String dayTicketText = TicketsApplication.getInstance().getString(R.string.day_ticket);
                String descriptionForOrderOverview = getOrderOverviewZoneDescription(zoneDescriptor);
                if (descriptionForOrderOverview != null) {
                    description = dayTicketText + " " + descriptionForOrderOverview;
                }
            } else {
                description = TicketsApplication.getInstance().getString(R.string.day_ticket_all_zones_1_day);
            }
        }
        // The station name becomes its own line above the description, and the multi ride card
        // prefix is added in front of that after.
        if (endStation != null && description != null) {
            description = endStation.getName() + "\n" + description;
        }
        // The cast assumes every order ticket reaching this point is an AbstractOrderTicket; any
        // other type throws ClassCastException here.
        if (description != null && ((AbstractOrderTicket) orderTicket).multiRideCard) {
            description = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + description;
        }
        return description == null ? super.getOrderTicketDescription(orderTicket, endStation) : description;
    }

    /**
     * This method is used for showing the description of a ticket
     */
    @Override
    protected String getOrderOverviewZoneDescription(ZoneDescriptor zoneDescriptor) {
        String description = null;
        if (zoneDescriptor instanceof ZoneSetDescriptor) {
            ZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
            if (!zoneSet.isAllZones()) {
                // The named two-zone sets of Bern, Solothurn and Biel are shown with the same
                // one-or-two-zones text as any set of one or two zones.
                if (ZoneSets.ZONES_BERN.equals(zoneSet) ||
                        ZoneSets.ZONES_SOLOTHURN.equals(zoneSet) ||
                        ZoneSets.ZONES_BIEL.equals(zoneSet)) {
                    description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                } else if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                    description = TicketsApplication.getInstance().getString(R.string.local_tarif_300);
                } else {
                    Integer numberOfZones = ((ZoneSetDescriptor) zoneDescriptor).getNumberOfZones();
                    if (numberOfZones == null) {
                        numberOfZones = zoneSet.zones.size();
                    }
                    if (numberOfZones == 2 || numberOfZones == 1) {
                        description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
                    } else {
                        description = getNumberOfZonesDescription(numberOfZones);
                    }
                }
            } else {
                description = TicketsApplication.getInstance().getString(R.string.all_zones);
            }
        } else if (zoneDescriptor instanceof ZoneCountDescriptor) {
            Integer numberOfZones = ((ZoneCountDescriptor) zoneDescriptor).numberOfZones;
            if (numberOfZones == 2 || numberOfZones == 1) {
                description = TicketsApplication.getInstance().getString(R.string.one_two_zones);
            } else {
                description = getNumberOfZonesDescription(numberOfZones);
            }
        } else if (zoneDescriptor instanceof NamedZoneDescriptor) {
            description = super.getZoneDescription(zoneDescriptor);
        }
        return description;
    }

    /**
     * Returns the ticket description for the provided purchased ticket.
     * The result is displayed in the ticketView.
     */
    @Override
    public TicketDescription getPurchasedTicketDescription(PurchasedTicket purchasedTicket) {
        TicketDescription ticketDescription = null;

        String singleTicketUpper = TicketsApplication.getInstance().getString(R.string.single_ticket);
        if (purchasedTicket instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedTicket;
            ZoneDescriptor zoneDescriptor = purchasedZoneTicket.zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                ZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
                if (zoneDescriptor.coversAllZones()) {
                    // Line breaks in the resource are converted to HTML breaks, so the builder's
                    // text is expected to be rendered as HTML.
                    String zoneDescription = TicketsApplication.getInstance().getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
                    ticketDescription = new TicketDescription(TicketDescriptionBuilder.startWithTitle(singleTicketUpper).newLine().appendHighlighted(zoneDescription).text, null);
                } else {
                    if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                        String localTarif300Text = TicketsApplication.getInstance().getString(R.string.local_tarif_300);
                        String oneSingleRideText = TicketsApplication.getInstance().getString(R.string.one_single_ride);
                        CharSequence descriptionLineBottom = TicketDescriptionBuilder.startWithTitle(localTarif300Text).
                                newLine().append(oneSingleRideText).text;
                        // Local tariff 300 uses both lines: the start station on top and the
                        // tariff and ride text below.
                        CharSequence lineTopStartStation = getStartStationLine(purchasedTicket, singleTicketUpper);
                        ticketDescription =
                                new TicketDescription(lineTopStartStation, descriptionLineBottom);
                    } else {
                        String zoneDescription = super.getZoneDescription(zoneDescriptor);
                        ticketDescription = new TicketDescription(TicketDescriptionBuilder.startWithTitle(singleTicketUpper).newLine().appendHighlighted(zoneDescription).text, null);
                    }
                }
            }
            // A connecting ticket keeps only the top line and adds the upper-cased connecting
            // message under it; any bottom line, such as the local tariff 300 one, is dropped.
            if (purchasedZoneTicket.connectingTicket && ticketDescription != null) {
                CharSequence connectingTicketDescriptionLine =
                        TicketDescriptionBuilder.startWithTitle(ticketDescription.topLine).newLine().append(
                                TicketsApplication.getInstance().getString(R.string.connecting_ticket_purchase_message).toUpperCase()).text;
                ticketDescription = new TicketDescription(connectingTicketDescriptionLine, null);
            }
        }
        // Purchased tickets that are not zone tickets, or whose descriptor is not a zone set, fall
        // through to the superclass.
        return ticketDescription == null ? super.getPurchasedTicketDescription(purchasedTicket) : ticketDescription;
    }

    @Override
    public TicketDescription getMultiCardTicketDescription(PurchasedMultiCardTicket multiCardTicket) {
        // The default locale supplies the other symbols, but the decimal separator is forced to
        // '.', so a price of 12.5 always renders as "12.50" whatever the device language.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.00", decimalFormatSymbols);

        String validUntil = DateFormats.DATE_FORMAT.get().format(multiCardTicket.validUntil).toUpperCase();
        PurchasedTicket ticket = multiCardTicket.ticket;
        // fareType must be non-null here; any fare other than HALF_PRICE is labelled as adult.
        boolean halfPrice = ticket.fareType.equals(FareType.HALF_PRICE);

        TicketsApplication tickets = TicketsApplication.getInstance();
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
        // Prices are shown with exactly two fraction digits; together with the prefix below, 7.2
        // becomes "CHF 7.20".
        String price = String.valueOf(decimalFormat.format(multiCardTicket.price));
        String fqCode = multiCardTicket.fqCode;
        price = "CHF " + price;

        String locale = tickets.getString(R.string.locale);
        Map<String, String> validityText = multiCardTicket.validityTexts;
        String validityTextTranslated;
        if (validityText != null) {
            validityTextTranslated = validityText.get(locale);
            if (validityTextTranslated == null) {
                // When no text exists for the app's locale, the first key of the map is used
                // instead; which entry that is depends on the map's iteration order. An empty but
                // non-null map makes next() throw NoSuchElementException.
                validityTextTranslated = validityText.get(validityText.keySet().iterator().next());
            }
        } else {
            // A missing map yields an empty validity text rather than null, so the toUpperCase
            // call in the top line cannot fail.
            validityTextTranslated = "";
        }

        // getMultiCardTicketType may return null for a zone or day pass ticket whose descriptor
        // matches none of the cases in getOrderOverviewZoneDescription, in which case toString()
        // throws.
        String mfkType = getMultiCardTicketType(multiCardTicket).toString().toUpperCase();
        String singleRide = tickets.getString(R.string.single_ride_mfk);
        String expires = tickets.getString(R.string.expires_for_mfk) + ":";

        CharSequence bottomLine = null;
        if (ticket instanceof PurchasedSingleRideTicket) {
            bottomLine = TicketDescriptionBuilder.create()
                    .append(singleRide)
                    .newLine().append(fqCode)
                    .newLine().append(expires)
                    .space().append(validUntil)
                    .newLine().append(price).text;
        } else if (ticket instanceof PurchasedZoneTicket) {
            ZoneDescriptor zoneDescriptor = ((PurchasedZoneTicket) ticket).zoneDescriptor;
            if (zoneDescriptor instanceof ZoneSetDescriptor) {
                // This self-assignment has no effect; the cast on the next line does the real
                // narrowing.
                zoneDescriptor = (ZoneSetDescriptor) zoneDescriptor;
                ZoneSet zoneSet = ((ZoneSetDescriptor) zoneDescriptor).zoneSet;
                if (ZoneSets.LOCAL_TARIF_ZONE_300.equals(zoneSet)) {
                    bottomLine = TicketDescriptionBuilder.startWith(singleRide)
                            .newLine().append(fqCode)
                            .newLine().append(expires)
                            .space().append(validUntil)
                            .newLine().append(price).text;
                    // The local tariff 300 label replaces the zone description computed above, so
                    // this ticket's type line differs from what getMultiCardTicketType returns.
                    mfkType = tickets.getString(R.string.local_tarif_300_for_mfk_ticket).toUpperCase();
                }
            }
        }

        // Fallback for all other ticket kinds, including zone tickets outside local tariff 300:
        // the same lines as above, without the single-ride line.
        if (bottomLine == null) {
            bottomLine = TicketDescriptionBuilder.startWith(fqCode)
                    .newLine().append(expires)
                    .space().append(validUntil)
                    .newLine().append(price).text;
        }

        // The heading depends on the wrapped ticket: a day pass is labelled as a multi day pass,
        // everything else as a multi ride card.
        TicketDescriptionBuilder ticketDectriptionBuilder = TicketDescriptionBuilder.startWith(ticket instanceof PurchasedDayPassTicket ?
                tickets.getString(R.string.multi_daypass_ticket).toUpperCase() : tickets.getString(R.string.multi_ride_card).toUpperCase())
                .newLine().appendHighlighted(mfkType)
                .newLine().append(tickets.getString(R.string.valid) + ":")
                .space().space()
                .append(validityTextTranslated.toUpperCase())
                .newLine();
        // The "valid for" line is only added for multi ride cards; a multi day pass goes straight
        // from the validity line to the class.
        if (!(ticket instanceof PurchasedDayPassTicket)) {
            ticketDectriptionBuilder = ticketDectriptionBuilder.append(tickets.getString(R.string.mfk_valid_for)).newLine();
        }
        CharSequence topLine = ticketDectriptionBuilder.appendHighlighted(ticketClass)
                .space()
                .append(tickets.getString(R.string.ticket_class_suffix).toUpperCase())
                .space().appendHighlighted(type).text;

        return new TicketDescription(topLine, bottomLine);
    }

    @Override
    public CharSequence getMultiCardTicketType(PurchasedMultiCardTicket purchasedMultiCardTicket) {
        // Both zone tickets and day passes are described through getOrderOverviewZoneDescription;
        // other wrapped tickets use the superclass.
        if (purchasedMultiCardTicket.ticket instanceof PurchasedZoneTicket) {
            return getOrderOverviewZoneDescription(((PurchasedZoneTicket) purchasedMultiCardTicket.ticket).zoneDescriptor);
        } else if (purchasedMultiCardTicket.ticket instanceof PurchasedDayPassTicket) {
            return getOrderOverviewZoneDescription(((PurchasedDayPassTicket) purchasedMultiCardTicket.ticket).zoneDescriptor);
        } else {
            return super.getMultiCardTicketType(purchasedMultiCardTicket);
        }
    }
}
