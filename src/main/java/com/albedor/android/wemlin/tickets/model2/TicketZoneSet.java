package com.albedor.android.wemlin.tickets.model2;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a set of zones where a ticket may be used. A set that only holds
 * {@linkplain #ALL_ZONES_FLAG} stands for all zones.
 */
public final class TicketZoneSet implements Serializable {

	/**
	 * Marker value stored as the only element of the zones set to mean all zones; join returns it
	 * as is and parse maps it back.
	 */
	private static final String ALL_ZONES_FLAG = "ALL_ZONES";

	public static final TicketZoneSet ALL_ZONES = new TicketZoneSet();

	/**
	 * Creates the zone set for all zones, which is the same as using
	 * {@linkplain #ALL_ZONES}.
	 */
	private TicketZoneSet() {
		// Runs after the zones field initializer, so the set already exists; the set then holds
		// only the marker and isAllZones is true.
		this.zones.add(ALL_ZONES_FLAG);
	}

	/**
	 * Creates a zone set with the given zones. At least one zone has to be given.
	 *
	 * @param zones zones to be included in this set
	 */
	private TicketZoneSet(final String[] zones) {
		for (final String zone : zones) {
			// Null and blank zones are both rejected before anything is added, so the set never
			// holds them.
			if (zone == null || org.apache.commons.lang.StringUtils.isEmpty(zone)) {
				throw new InvalidParameterException(
						"Zone can not be null or blank zone in TicketZoneSet: zone=" + zone);
			}
			this.zones.add(zone);
		}
		// An empty array, for example of() with no arguments, is rejected here; all zones must use
		// ALL_ZONES instead.
		if (this.zones.size() == 0) {
			throw new InvalidParameterException("Zone set 0 zones is not allowed. Please specify exact zones. "
					+ "For all zones use TicketZoneSet.ALL_ZONES.");
		}
	}

	public final boolean isAllZones() {
		return this.zones.size() == 1 && this.zones.contains(ALL_ZONES_FLAG);
	}

	public final String joinSpace() {
		return this.join(" ");
	}

	public final String join(final String toJoinWith) {
		if (isAllZones()) {
			return ALL_ZONES_FLAG;
		}
		// Iteration order of the LinkedHashSet is insertion order, so the joined string keeps the
		// order the zones were given in; duplicates were already dropped.
		final String[] zoneArray = this.zones.toArray(new String[this.zones.size()]);
		if (zoneArray.length <= 0) {
			return "";
		}
		// initial capacity estimated from the length of the first zone
		final int capacity = ((zoneArray[0] == null ? 16 : zoneArray[0].length()) + toJoinWith.length())
				* zoneArray.length;
		final org.apache.commons.lang.text.StrBuilder builder = new org.apache.commons.lang.text.StrBuilder(capacity);
		for (int i = 0; i < zoneArray.length; i++) {
			if (i > 0) {
				builder.append(toJoinWith);
			}
			if (zoneArray[i] != null) {
				builder.append(zoneArray[i]);
			}
		}
		return builder.toString();
	}

	public final String joinSemicolon() {
		return this.join(";");
	}

	public static TicketZoneSet of(final String... zones) {
		return new TicketZoneSet(zones);
	}

	/**
	 * Parses a zone set previously serialized with {@link #joinSemicolon()}.
	 *
	 * @param zoneSet the semicolon separated zones
	 * @return zone set, or null if the given string is blank
	 */
	public static TicketZoneSet parse(final String zoneSet) {
		// Blank input yields null rather than a zone set, so callers must handle null.
		if (org.apache.commons.lang.StringUtils.isEmpty(zoneSet)) {
			return null;
		}

	    // Legacy single-token names are rewritten to their semicolon form before splitting.
	    final String fixedZoneSet = fixForOldOrFuzzyZoneNames(zoneSet);

		if (fixedZoneSet != null) {
	    	if (ALL_ZONES_FLAG.equals(fixedZoneSet)) {
	    		return new TicketZoneSet();
	    	} else {
	    		// An empty piece, as in "10;;11", makes the constructor throw.
	    		return new TicketZoneSet(fixedZoneSet.split(";"));
	    	}
		} else {
			return null;
		}
	}



	private static String fixForOldOrFuzzyZoneNames(final String zoneSet) {
		String fixed = zoneSet;

		// Only exact matches are rewritten; any other input passes through unchanged.
		if (zoneSet != null && "ZONE_10".equals(zoneSet)) {
			fixed = "10"; // legacy name of a single zone
		} else if (zoneSet != null && "ZONES_10_11_13_15".equals(zoneSet)) {
			fixed = "10;11;13;15"; // legacy name of a group of zones
		}
		return fixed;
	}

	/** Zones (names). Cannot be empty. If it has one item named {@linkplain #ALL_ZONES_FLAG} then the set
	 * is to be interpreted as all zones. */
	public final Set<String> zones = new LinkedHashSet<String>();

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TicketZoneSet)) {
			return false;
		}
		final TicketZoneSet otherZoneSet = (TicketZoneSet)obj;
		// Equality and hash depend only on the zone names, so ALL_ZONES equals any parsed
		// all-zones set.
		return this.zones.equals(otherZoneSet.zones);
	}

	@Override
	public final int hashCode() {
		return this.zones.hashCode();
	}

	@Override
	public final String toString() {
		return "TicketZoneSet [" + this.zones + "]";
	}

}
