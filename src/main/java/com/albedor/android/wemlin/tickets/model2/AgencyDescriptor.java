package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.wemlin.tickets.serialization.Versioned;
import java.io.Serializable;

/**
 * Describes the zones of one agency, by number of zones and/or by zone set.
 *
 * @see NumberOfZones
 * @see ZoneSetDescriptor
 */
public final class AgencyDescriptor implements Versioned, Serializable {
    /** Agency for tickets. */
    public String agency;
    public NumberOfZones numberOfZonesDescriptor;
    /**
     * May be null; readers go through getZoneSetDescriptor, which substitutes the default.
     */
    private ZoneSetDescriptor zoneSetDescriptor;

    /** Zone set used when no zone set descriptor is given. */
    public static final ZoneSetDescriptor DEFAULT_ZONE_SET = new ZoneSetDescriptor(
            TicketZoneSet.of("0"));

    @Override
    public final int getVersion() {
        return 1;
    }

    public AgencyDescriptor(final String agency, final NumberOfZones numberOfZonesDescriptor,
                            final ZoneSetDescriptor zoneSetDescriptor) {
        this.agency = agency;
        this.numberOfZonesDescriptor = numberOfZonesDescriptor;
        this.zoneSetDescriptor = zoneSetDescriptor;
    }

    public final ZoneSetDescriptor getZoneSetDescriptor() {
        // Never returns null, so callers' null checks on the result never fail.
        return zoneSetDescriptor == null ? DEFAULT_ZONE_SET : zoneSetDescriptor;
    }

}
