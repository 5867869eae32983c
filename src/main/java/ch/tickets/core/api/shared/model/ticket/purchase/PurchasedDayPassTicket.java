/*
 * Purchased day pass that records the ZoneSet it covers. toString wraps the inherited ticket
 * fields in braces and appends the zone set.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

import ch.tickets.core.api.shared.model.ticket.ZoneSet;

public final class PurchasedDayPassTicket extends PurchasedTicket {
	public ZoneSet zoneSet;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("PurchasedDayPassTicket").append('{');
		sb.append(super.toString());
		sb.append(", zoneSet=").append(zoneSet);
		sb.append('}');
		return sb.toString();
	}
}
