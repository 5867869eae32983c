package com.albedor.android.wemlin.tickets.stationdata;

import com.albedor.android.girders.core.util.StringUtils;
import com.albedor.android.wemlin.tickets.serialization.Versioned;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A station: id, name, place, position and zone. Sorted by name, then place.
 */
public class StationInfo implements Versioned, Serializable, Comparable<StationInfo> {

	public final String id;
	public final String name;
	public final String place;
	public final double latitude;
	public final double longitude;
	public final String zone;
	/** Short name of the station, may be null. */
	public String shortName;

	/** Words of name and place, romanized and lower-cased, made on first search. */
	private transient String[] searchTerms;

	public StationInfo(final String id, final String name, final String place, final double latitude,
			final double longitude, final String zone) {
		this(id, name, place, latitude, longitude, zone, null);
	}

	public StationInfo(final String id, final String name, final String place, final double latitude,
			final double longitude, final String zone, final String shortName) {
		this.id = id;
		this.name = name;
		this.place = place;
		this.latitude = latitude;
		this.longitude = longitude;
		this.zone = zone;
		this.shortName = shortName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlace() {
		return place;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getZone() {
		return zone;
	}

	/** The name shown to the user. */
	public String getDisplayName() {
		return name;
	}

	/** The words of name and place, romanized and lower-cased, as searches compare them. */
	public String[] getSearchTerms() {
		if (searchTerms == null) {
			final List<String> terms = new ArrayList<String>();
			for (final String text : new String[] { name, place }) {
				if (text != null) {
					for (final String word : StringUtils.romanize(text).toLowerCase().split("[^\\p{L}\\p{N}]+")) {
						if (word.length() > 0) {
							terms.add(word);
						}
					}
				}
			}
			searchTerms = terms.toArray(new String[terms.size()]);
		}
		return searchTerms;
	}

	@Override
	public int compareTo(final StationInfo other) {
		final int namesResult = name.compareTo(other.name);
		return namesResult != 0 ? namesResult : place.compareTo(other.place);
	}

	@Override
	public final int getVersion() {
		return 2;
	}

	@Override
	public String toString() {
		return "StationInfo{id='" + id + "', name='" + name + "', place='" + place + "', latitude=" + latitude
				+ ", longitude=" + longitude + ", zone='" + zone + "', shortName='" + shortName + "'}";
	}
}
