/*
 * An order of purchased tickets with its id and its creation and modification times. Equality and
 * hash code use orderId only, so two purchases with the same id are equal even when their tickets
 * or times differ.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

import ch.tickets.core.api.shared.model.ticket.TicketCollection;

public final class Purchase extends TicketCollection<PurchasedTicket> {
	public String orderId;
	public long createdTime;
	public long modifiedTime;

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof Purchase)) {
			return false;
		} else {
			final Purchase purchase = (Purchase) o;
			// Needs a non-null orderId on this object. A null orderId on the argument gives false,
			// and hashCode also needs it non-null.
			return orderId.equals(purchase.orderId);
		}
	}

	@Override
	public int hashCode() {
		return orderId.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Purchase").append('{');
		sb.append("orderId=").append(orderId);
		sb.append(", ").append(super.toString());
		sb.append('}');
		return sb.toString();
	}
}
