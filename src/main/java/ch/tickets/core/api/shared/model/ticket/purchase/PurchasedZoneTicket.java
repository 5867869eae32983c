/*
 * Purchased start-station ticket valid over a count of zones. toString prints the inherited
 * fields, the start station and the zone count inside its own braces.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

public final class PurchasedZoneTicket extends PurchasedStartTicket {
	public int zones;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("PurchasedZoneTicket").append('{');
		sb.append(super.toString());
		sb.append(", zones=").append(zones);
		sb.append('}');
		return sb.toString();
	}

}
