/*
 * Turns an old zone description into a new Descriptor, either a count of zones or a parsed zone
 * set. API ZoneSet values go through convert1, and the app's ZoneDescriptor values go through
 * convert2. convert2 handles a zone count and a zone set descriptor and passes anything else to
 * reportObjectCanNotBeHandledByThisConverter.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.tickets.core.api.shared.model.ticket.ZoneSet;

import com.albedor.android.wemlin.tickets.model.ticket.ZoneCount;
import com.albedor.android.wemlin.tickets.model.ticket.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

/**
 * Converts old zone sets and zone descriptors to the new {@link Descriptor}.
 */

public class TicketZoneSetConverter extends DataConverter<ZoneSet,
        ZoneDescriptor, Descriptor> {
    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof ZoneSet;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof ZoneDescriptor;
    }

    @Override
    public Descriptor convert2(ZoneDescriptor zoneDescriptor) throws ConversionException {
        Descriptor result = null;
        if (zoneDescriptor instanceof ZoneCount) {
            // A stored count of 2 gives NumberOfZones(2).
            Integer zones = ((ZoneCount) zoneDescriptor).getZoneCount();
            if (zones == null) {
                // no stored zone count: default to one zone
                zones = 1;
            }
            result = new NumberOfZones(zones);
        } else if (zoneDescriptor instanceof com.albedor.android.wemlin.tickets.model.ticket.ZoneSetDescriptor) {
            // The zone set is carried across by its delimited string, so TicketZoneSet.parse must accept
            // every old name.
            TicketZoneSet ticketZoneSet =
                    TicketZoneSet.parse(((com.albedor.android.wemlin.tickets.model.ticket.ZoneSetDescriptor) zoneDescriptor).getZoneSet().toDelimitedString());
            result = new ZoneSetDescriptor(ticketZoneSet);
        }

        // The inherited report throws IllegalArgumentException, so the return below only ever sees
        // a non-null result.
        if (result == null) {
            reportObjectCanNotBeHandledByThisConverter(zoneDescriptor);
        }
        return result;
    }

    @Override
    public Descriptor convert1(ZoneSet ticketZoneSet) throws ConversionException {
        // The set's name() is handed straight to TicketZoneSet.parse, so parse must accept every
        // ZoneSet name.
        return new ZoneSetDescriptor(TicketZoneSet.parse(ticketZoneSet.name()));
    }
}
