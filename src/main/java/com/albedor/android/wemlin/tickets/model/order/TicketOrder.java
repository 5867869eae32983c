package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketList;
import java.io.Serializable;

/**
 * Represents the order items for multiple persons, with the price types
 * <code>FULL</code>, <code>HALF_PRICE</code> and <code>CHILD</code>.
 */
public class TicketOrder extends TicketList<Ticket> implements Serializable {

	/**
	 * Constructor.
	 */
	public TicketOrder(final Ticket... tickets) {
		super(tickets);
	}

	/** Gets number of full price tickets. */
	public final int getFullCount() {
		// Each count reads the first item of that price type only.
		return countOf(PriceType.FULL);
	}
	/** Gets numbers of half tickets. */
	public final int getHalfPriceCount() {
		return countOf(PriceType.HALF_PRICE);
	}
	/** Gets numbers of child tickets. */
	public int getChildCount() {
		return countOf(PriceType.CHILD);
	}
	/** Gets numbers of tickets of given {@code priceType}. */
	public final int countOf(final PriceType priceType) {
		// Only the first matching item counts; later items with the same price type are ignored.
		for (Ticket ticketItem : tickets) {
			if (ticketItem.priceType.equals(priceType)) {
				// Adding zero leaves the value unchanged.
				return 0 + ticketItem.numberOfTickets;
			}
		}
		// A price type absent from the order counts as zero.
		return 0;
	}

	@Override
	public String toString() {
		return "Order{" +
				super.toString() +
				'}';
	}

}
