/*
 * Station with an integer index; equality and ordering still come from Station.
 */
package ch.tickets.core.api.shared.model.station.data;

public final class NumberedStation extends Station {

	public int index;

}
