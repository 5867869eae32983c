/*
 * Purchased start-station ticket with no extra fields. Its toString only wraps the inherited
 * fields under its own label.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

public class PurchasedShortTripTicket extends PurchasedStartTicket {

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("PurchasedShortTripTicket").append('{');
		sb.append(super.toString());
		sb.append('}');
		return sb.toString();
	}
}
