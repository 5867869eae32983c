/*
 * Zone description spanning several agencies, each with an optional number-of-zones part and a
 * zone set that falls back to AgencyDescriptor.DEFAULT_ZONE_SET. Both constructors copy the given
 * agencies into a new ArrayList. describe concatenates one bracketed block per agency. isAllZones
 * is true only when no agency has a number-of-zones part and each agency's zone set covers all
 * zones.
 */
package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.wemlin.tickets.serialization.Versioned;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes the zones of tickets for one or more agencies.
 */
public class AgencyListDescriptor extends Descriptor implements Versioned {
    public List<AgencyDescriptor> agencies;

    @Override
    public final Object getValue() { return agencies; }

    public AgencyListDescriptor(final AgencyDescriptor... agencies) {
        // The vararg elements are copied into a list owned by this descriptor.
        this.agencies = new ArrayList<AgencyDescriptor>(0);
        Collections.addAll(this.agencies, agencies);
    }
    public AgencyListDescriptor(final List<AgencyDescriptor> agencies) {
        // The list itself is copied, so later changes to the caller's list don't reach this
        // descriptor, though the AgencyDescriptor objects are shared.
        this.agencies = new ArrayList<AgencyDescriptor>(agencies.size());
        this.agencies.addAll(agencies);
    }

    @Override
    public final String describe() {
        // Example: agency "A" with neither part set gives "Zones: [[agency: A, ZoneSet-0]]";
        // blocks for further agencies follow directly, with no separator between them.
        final StringBuilder buffy = new StringBuilder("Zones: [");
        for (AgencyDescriptor agencyDescriptor : agencies) {
            buffy.append("[agency: ").append(agencyDescriptor.agency).append(", ");
            final NumberOfZones agencyZones = agencyDescriptor.numberOfZonesDescriptor;
            if (agencyZones != null) {
                buffy.append(agencyZones.describe());
            }
            // getZoneSetDescriptor substitutes the default set for null, so every block gets a
            // zone-set part.
            final ZoneSetDescriptor zoneSetDescriptor = agencyDescriptor.getZoneSetDescriptor();
            if (zoneSetDescriptor != null) {
                // The comma is added only when a number-of-zones text came before the zone-set
                // text.
                if (agencyZones != null) {
                    buffy.append(", ");
                }
                buffy.append(zoneSetDescriptor.describe());
            }
            buffy.append("]");
        }
        buffy.append("]");

        return buffy.toString();
    }

    @Override
    public final boolean isAllZones() {
        boolean isAllZones = false;
        // A null or empty list skips the loop and yields false.
        if (agencies != null && agencies.size() > 0) {
            for (AgencyDescriptor agencyDescriptor : agencies) {
                // Any agency with a number-of-zones part makes the whole list not all zones,
                // whatever the others hold.
                if (agencyDescriptor.numberOfZonesDescriptor != null) {
                    return false;
                }
                final ZoneSetDescriptor zoneSetDescriptor = agencyDescriptor.getZoneSetDescriptor();
                if (zoneSetDescriptor != null) {
                    // An agency falling back to the default set "0" is not all zones, so it makes
                    // the result false.
                    isAllZones = zoneSetDescriptor.zoneSet.isAllZones();
                    if (!isAllZones) {
                        return isAllZones;
                    }
                }
            }
        }
        return isAllZones;
    }

    @Override
    public final int getVersion() {
        return 1;
    }

}
