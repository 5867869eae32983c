/*
 * Abstract purchased ticket tied to a start station. toString appends that station's own
 * Station{...} text after the inherited fields, without wrapping braces.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

import ch.tickets.core.api.shared.model.station.data.Station;

public abstract class PurchasedStartTicket extends PurchasedTicket {
	public Station startStation;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(", startStation=").append(startStation);
		return sb.toString();
	}
}
