package com.albedor.android.wemlin.tickets.stationdata;

/**
 * A station together with its distance.
 */
public class NearbyStation extends StationInfo {

	/** the distance in meters */
	public final int distance;

	public NearbyStation(final StationInfo station, final int distance) {
		super(station.id, station.name, station.place, station.latitude, station.longitude, station.zone,
				station.shortName);
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}
}
