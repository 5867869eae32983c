/*
 * Converts one purchased ticket from either the shared API model or the app's older purchase model
 * into the matching new PurchasedTicketBase subclass. Both paths first copy the fields every
 * ticket shares, handing class and price type to their own converters. They then branch on the
 * concrete ticket type: day passes take a zone descriptor, and tickets with a start station take a
 * converted station plus, for zone tickets, a zone description. The four helper converters are
 * injected once and used by both paths. A ticket type that no branch handles leaves the result
 * null, which ends in ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedStartTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedTicket;
import ch.tickets.core.api.shared.model.ticket.purchase.PurchasedZoneTicket;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;

import java.util.Date;

/**
 * Converts old purchased tickets to the new {@link PurchasedTicketBase}.
 */

public class PurchasedTicketConverter
        extends DataConverter<PurchasedTicket,
        com.albedor.android.wemlin.tickets.purchase.PurchasedTicket, PurchasedTicketBase> {

    /**
     * Each helper is itself a DataConverter, so a value of neither of its accepted types makes it
     * throw IllegalArgumentException rather than ConversionException, and that exception passes
     * through this converter unchanged.
     */
    private TicketClassConverter ticketClassConverter;
    private TicketPriceTypeConverter ticketPriceTypeConverter;
    private TicketZoneSetConverter ticketZoneSetConverter;
    private StationConverter stationConverter;

    public PurchasedTicketConverter(TicketClassConverter classConverter, TicketPriceTypeConverter ticketPriceTypeConverter,
                                    TicketZoneSetConverter ticketZoneSetConverter, StationConverter stationConverter) {
        ticketClassConverter = classConverter;
        this.ticketPriceTypeConverter = ticketPriceTypeConverter;
        this.ticketZoneSetConverter = ticketZoneSetConverter;
        this.stationConverter = stationConverter;
    }

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof PurchasedTicket;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof com.albedor.android.wemlin.tickets.purchase.PurchasedTicket;
    }

    @Override
    public PurchasedTicketBase convert2(com.albedor.android.wemlin.tickets.purchase.PurchasedTicket purchasedTicket) throws ConversionException {
        PurchasedTicketBase result = null;
        // Class and price type are converted before the ticket type is known, so an unsupported
        // ticket still fails here first if either value is not accepted.
        TicketClass ticketClass = ticketClassConverter.convert(purchasedTicket.getTicketClass());
        PriceType ticketPriceType = ticketPriceTypeConverter.convert(purchasedTicket.getPriceType());
        boolean isSpecial = purchasedTicket.isSpecial();
        Date validFrom = purchasedTicket.getValidFrom();
        Date validTo = purchasedTicket.getValidTo();
        String[] code = purchasedTicket.getCode();
        float price = purchasedTicket.getPrice();
        String typeName = purchasedTicket.getTypeName();

        // Built once from the raw code strings and shared by every branch below.
        TicketCode validationCode = new TicketCode(code);
        // The zones go to the zone converter, which returns a zone count or a zone set descriptor
        // depending on the stored kind; the constructor's last argument is left null.
        if (purchasedTicket instanceof com.albedor.android.wemlin.tickets.purchase.PurchasedDayPassTicket) {
            com.albedor.android.wemlin.tickets.purchase.PurchasedDayPassTicket old = (com.albedor.android.wemlin.tickets.purchase.PurchasedDayPassTicket)
                    purchasedTicket;
            Descriptor zoneDescriptor = ticketZoneSetConverter.convert(old.getZones());
            result = new PurchasedDayPassTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                    price, typeName, zoneDescriptor, null);
        } else if (purchasedTicket instanceof com.albedor.android.wemlin.tickets.purchase.PurchasedTicketWithStartStation) {
            com.albedor.android.wemlin.tickets.purchase.PurchasedTicketWithStartStation old = (com.albedor.android.wemlin.tickets.purchase.PurchasedTicketWithStartStation)
                    purchasedTicket;
            // The station is converted for every start-station ticket before its subtype is
            // checked, so a station that cannot be converted fails even for subtypes that no
            // branch below handles.
            StationInfo station = stationConverter.convert(old.getStartStation());
            if (old instanceof com.albedor.android.wemlin.tickets.purchase.PurchasedZoneTicket) {
                com.albedor.android.wemlin.tickets.purchase.PurchasedZoneTicket zoneTicket = (com.albedor.android.wemlin.tickets.purchase.PurchasedZoneTicket) old;
                Descriptor zoneDescriptor = ticketZoneSetConverter.convert(zoneTicket.getZones());
                result = new com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station, zoneDescriptor);
            } else if (old instanceof com.albedor.android.wemlin.tickets.purchase.SinglePurchasedShortTripTicket) {
                // The single short-trip test comes before the general short-trip test, so an
                // object that passes both becomes a PurchasedBasicTicket rather than a
                // PurchasedShortTripTicket.
                result = new PurchasedBasicTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station);
            } else if (old instanceof com.albedor.android.wemlin.tickets.purchase.PurchasedShortTripTicket) {
                result = new com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station);
            }
        }

        // Null here when the ticket is neither a day pass nor one of the three start-station
        // kinds, including a start-station ticket of any other subtype.
        if (result == null) {
            throw new ConversionException("Unknown ticket type");
        }
        return result;
    }

    @Override
    public PurchasedTicketBase convert1(PurchasedTicket purchasedTicket) throws ConversionException {
        PurchasedTicketBase result = null;
        // The API model exposes public fields, so values are read directly instead of through
        // getters; otherwise the mapping mirrors convert2.
        TicketClass ticketClass = ticketClassConverter.convert(purchasedTicket.ticketClass);
        PriceType ticketPriceType = ticketPriceTypeConverter.convert(purchasedTicket.priceType);
        boolean isSpecial = purchasedTicket.special;
        Date validFrom = purchasedTicket.validFrom;
        Date validTo = purchasedTicket.validTo;
        String[] code = purchasedTicket.codes;
        float price = purchasedTicket.price;
        String typeName = purchasedTicket.typeName;

        TicketCode validationCode = new TicketCode(code);
        if (purchasedTicket instanceof ch.tickets.core.api.shared.model.ticket.purchase.PurchasedDayPassTicket) {
            ch.tickets.core.api.shared.model.ticket.purchase.PurchasedDayPassTicket old = (ch.tickets.core.api.shared.model.ticket.purchase.PurchasedDayPassTicket)
                    purchasedTicket;
            // zoneSet goes through the zone converter; if it is a ZoneSet, it becomes a
            // ZoneSetDescriptor parsed from its name.
            Descriptor zoneDescriptor = ticketZoneSetConverter.convert(old.zoneSet);
            result = new PurchasedDayPassTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo,
                    validationCode, price, typeName, zoneDescriptor, null);
        } else if (purchasedTicket instanceof PurchasedStartTicket) {
            PurchasedStartTicket old = (PurchasedStartTicket) purchasedTicket;
            StationInfo station = stationConverter.convert(old.startStation);
            if (old instanceof PurchasedZoneTicket) {
                PurchasedZoneTicket zoneTicket = (PurchasedZoneTicket) old;
                // Unlike convert2, the zone ticket's zones skip the zone converter and are wrapped
                // straight into a count, so zones of 3 becomes NumberOfZones(3).
                result = new com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station, new NumberOfZones(zoneTicket.zones));
            } else if (old instanceof ch.tickets.core.api.shared.model.ticket.purchase.PurchasedShortTripTicketSubtype) {
                // PurchasedShortTripTicketSubtype is tested before PurchasedShortTripTicket, so an
                // object that passes both becomes a PurchasedBasicTicket.
                result = new PurchasedBasicTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station);
            } else if (old instanceof ch.tickets.core.api.shared.model.ticket.purchase.PurchasedShortTripTicket) {
                result = new com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode,
                        price, typeName, station);
            }
        }

        if (result == null) {
            throw new ConversionException("Unknown ticket type");
        }
        return result;
    }
}
