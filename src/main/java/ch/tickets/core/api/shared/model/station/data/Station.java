/*
 * Serializable station record with an id, name, place, coordinates and zone. Equality and hash
 * code rest on stationId alone, while natural ordering compares names instead.
 */
package ch.tickets.core.api.shared.model.station.data;

import java.io.Serializable;

public class Station implements Serializable, Comparable {
	public String stationId;
	public String name;
	public String place;
	public double latitude;
	public double longitude;
	public String zone;


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Station{");
		sb.append("id='").append(stationId).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", place='").append(place).append('\'');
		sb.append(", latitude=").append(latitude);
		sb.append(", longitude=").append(longitude);
		sb.append(", zone='").append(zone).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Needs a non-null stationId on the argument. A NumberedStation and a Station that share
		// an id compare equal.
		return obj instanceof Station && ((Station) obj).stationId.equals(stationId);
	}

	@Override
	public int hashCode() {
		return stationId == null ? 0 : stationId.hashCode();
	}

	@Override
	public int compareTo(final Object o) {
		final Station s = (Station) o;
		// Case-sensitive String ordering by name, and both names must be non-null. Two stations
		// with the same name but different ids return 0.
		return this.name.compareTo(s.name);
	}
}
