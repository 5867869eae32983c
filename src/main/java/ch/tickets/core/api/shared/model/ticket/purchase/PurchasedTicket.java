/*
 * Abstract purchased ticket adding a validity window, codes, a price and a type name. Its toString
 * extends Ticket's flat field list without braces and leaves the wrapping to concrete subclasses.
 */
package ch.tickets.core.api.shared.model.ticket.purchase;

import java.util.Arrays;
import java.util.Date;

import ch.tickets.core.api.shared.model.ticket.Ticket;

public abstract class PurchasedTicket extends Ticket {
	public Date validFrom;
	public Date validTo;
	public String[] codes;
	public float price;
	public String typeName;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(", validFrom=").append(validFrom);
		sb.append(", validTo=").append(validTo);
		// Arrays.toString prints the contents, for example [A, B], and prints null for a null
		// array.
		sb.append(", code=").append(Arrays.toString(codes));
		sb.append(", price=").append(price);
		sb.append(", typeName=").append(typeName);
		return sb.toString();
	}
}
