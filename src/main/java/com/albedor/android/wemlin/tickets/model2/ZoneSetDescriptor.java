/*
 * Descriptor wrapping a TicketZoneSet with an optional display count. getNumberOfZones prefers
 * that count over the set's size. Equality and hashing depend on the zone set alone, so two
 * descriptors with equal sets but different display counts compare equal.
 */
package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.wemlin.tickets.serialization.Versioned;

/**
 * Describes a zone set, optionally with the number of zones to display.
 */
public class ZoneSetDescriptor extends Descriptor implements Versioned {
    public final TicketZoneSet zoneSet;
    private final Integer numberOfZonesForDisplay;

    @Override
    public final Object getValue() { return zoneSet; }

    public ZoneSetDescriptor(final TicketZoneSet zoneSet) {
        this(zoneSet, null);
    }

    public ZoneSetDescriptor(final TicketZoneSet zoneSet, final Integer numberOfZonesForDisplay) {
        this.zoneSet = zoneSet;
        this.numberOfZonesForDisplay = numberOfZonesForDisplay;
    }

    @Override
    public final boolean isAllZones() { return zoneSet.isAllZones(); }

    @Override
    public final String describe() {
       // Example: zones 10 and 11 give "ZoneSet-10;11"; the all-zones set gives
       // "ZoneSet-ALL_ZONES".
       return "ZoneSet-" + zoneSet.joinSemicolon();
    }

    public final Integer getNumberOfZones() {
        // An explicit display count wins even when it differs from the real set size.
        if (numberOfZonesForDisplay != null) {
            return numberOfZonesForDisplay;
        }
        // For the all-zones set this is 1, since that set holds only its flag entry.
        return zoneSet.zones.size();
    }

    @Override
    public String toString() {
        return describe();
    }

    @Override
    public final int getVersion() { return 1; }


    @SuppressWarnings({"EqualsReplaceableByObjectsCall"})
    @Override
    public boolean equals(final Object o) {
        boolean isEqual;
        if (this == o) {
            isEqual = true;
        } else if (!(o instanceof ZoneSetDescriptor)) {
            isEqual = false;
        } else {
            final ZoneSetDescriptor that = (ZoneSetDescriptor)o;
            // Null-aware comparison: two descriptors with null zone sets are equal.
            // numberOfZonesForDisplay is never compared, which keeps equals consistent with
            // hashCode.
            if (zoneSet != null ? !zoneSet.equals(that.zoneSet) : that.zoneSet != null) {
                isEqual = false;
            } else {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null zone set hashes to 0, matching equals, which treats two null sets as equal.
        return zoneSet != null ? zoneSet.hashCode() : 0;
    }
}
