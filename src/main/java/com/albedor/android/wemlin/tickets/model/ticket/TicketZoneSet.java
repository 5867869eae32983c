package com.albedor.android.wemlin.tickets.model.ticket;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of zones
 */
public final class TicketZoneSet implements Serializable {

	private static final String ALL_ZONES_STRING = "ALL_ZONES";

	private static final String LEGACY_ZONE_10_STRING = "ZONE_10";
	private static final String LEGACY_ZONES_10_11_13_15_STRING = "ZONES_10_11_13_15";

	private static final String NEW_ZONE_10_STRING = "10";
	private static final String NEW_ZONES_10_11_13_15_STRING = "10;11;13;15";

	private static final String SEPARATOR = ";";

	/** the all zones */
	public static final TicketZoneSet ALL = new TicketZoneSet();

	/** the zones numbers, or the ALL_ZONES string */
	private final Set<String> zones = new LinkedHashSet<String>();

	/**
	 * all zones constructor
	 */
	private TicketZoneSet() {
		// The ALL set holds only the marker string, which isAllZones relies on.
		zones.add(ALL_ZONES_STRING);
	}

	/**
	 * Constructs a new zone set with the specified zones.
	 * 
	 */
	private TicketZoneSet(String[] zoneNames) {
		for (String zone : zoneNames) {
			// Null or empty zone names are rejected; duplicates are silently dropped by the set.
			if (zone == null || zone == null || zone.length() == 0) {
				throw new InvalidParameterException("Zone can not be null or blank zone in TicketZoneSet: zone=" + zone);
			}
			zones.add(zone);
		}
		// An empty array would give a set with no zones, which is not allowed.
		if(zones.isEmpty()){
			throw new InvalidParameterException("Zone set 0 zones is not allowed. Please specify exact zones. For all zones use TicketZoneSet.ALL_ZONES.");
		}
	}

	/**
	 * The zone numbers, or just the {@link #ALL_ZONES_STRING} if all zones.
	 * 
	 * @return the zone set
	 */
	public Set<String> getZones() {
		return zones;
	}

	/**
	 * True if this set does specify all zones
	 * 
	 * @return <code>true</code> if this zone set represents all zones, else <code>false</code> if it is a set of fixed
	 *         zones.
	 */
	public boolean isAllZones() {
		// True only when the marker is the single entry, so a marker mixed with zone numbers is
		// not "all zones".
		return zones.size() == 1 && zones.contains(ALL_ZONES_STRING);
	}

	/**
	 * Joins the sorted zones to a single string, separates by delimiter.
	 * 
	 * @param delimiter
	 *            the delimiter
	 */
	private String join(String delimiter) {
		String result;
		if (isAllZones()) {
			result = ALL_ZONES_STRING;
		} else {
			// Sorted as strings, so "9" comes after "10"; equal sets always give the same text
			// whatever the insertion order.
			String[] array = zones.toArray(new String[zones.size()]);
			Arrays.sort(array);
			StringBuilder stringBuilder = new StringBuilder();
			boolean first = true;
			for (String item : array) {
				if (!first) {
					stringBuilder.append(delimiter);
				}
				stringBuilder.append(item);
				first = false;
			}
			result = stringBuilder.toString();
		}
		return result;
	}

	/**
	 * Joins the zones with {@link #SEPARATOR}
	 */
	public String toDelimitedString() {
		return join(SEPARATOR);
	}

	public String toSpacedString() {
		return join(" ");
	}

	/**
	 * Creates a zone set of the passed zone names
	 * 
	 * @param zones
	 *            the zone names
	 */
	public static TicketZoneSet of(String... zones) {
		return new TicketZoneSet(zones);
	}

	/**
	 * Parses a string representation to a zone set. Legacy zone strings are converted first.
	 * 
	 * @param zoneText
	 *            string containing a joined zone string as produced by {@link #toDelimitedString()}. If this zone
	 *            string is the shortcut {@value #ALL_ZONES_STRING} all zones are created.
	 * @return zone set, or <code>null</code> if the string is <code>null</code> or empty
	 */
	public static TicketZoneSet fromZonesString(String zoneText) {
		TicketZoneSet result = null;
		if (zoneText != null && zoneText.length() != 0) {
			// Legacy names are mapped first, so "ZONE_10" parses as the single zone "10".
			zoneText = convertOldZonesStringToNew(zoneText);
			if (zoneText != null) {
				if (ALL_ZONES_STRING.equals(zoneText)) {
					// Creates a fresh all-zones set, not the ALL instance, so compare with equals
					// rather than ==.
					result = new TicketZoneSet();
				} else {
					// Empty parts between separators reach the constructor and are rejected there,
					// except for trailing ones, which split drops.
					String[] zoneArray = zoneText.split(SEPARATOR);
					result = new TicketZoneSet(zoneArray);
				}
			}
		}
		return result;
	}

	private static String convertOldZonesStringToNew(String zonesString) {
		if (zonesString != null) {
			if (LEGACY_ZONE_10_STRING.equals(zonesString)) {
				zonesString = NEW_ZONE_10_STRING;
			} else if (LEGACY_ZONES_10_11_13_15_STRING.equals(zonesString)) {
				zonesString = NEW_ZONES_10_11_13_15_STRING;
			}
		}

		return zonesString;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TicketZoneSet)) {
			return false;
		}

		TicketZoneSet that = (TicketZoneSet) o;

		// Compares zone contents only; LinkedHashSet equality ignores insertion order.
		if (!zones.equals(that.zones)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return zones.hashCode();
	}

	@Override
	public String toString() {
		return "TicketZoneSet [" + zones + "]";
	}

}
