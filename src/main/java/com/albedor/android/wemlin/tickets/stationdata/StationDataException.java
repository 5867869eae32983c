package com.albedor.android.wemlin.tickets.stationdata;

/**
 * Indicates that station data needed for a ticket is missing.
 */
@SuppressWarnings("serial")
public class StationDataException extends Exception {

	public StationDataException() {
		super();
	}
}
