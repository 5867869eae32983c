package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;

/**
 * Represents an order built from one prototype ticket, with one item each for
 * full price, half price and child tickets.
 */
public final class PrototypeOrder extends TicketOrder {

	/** Constructor. */
	public PrototypeOrder(final Ticket prototypeArg) {
		// The order of these three items is fixed: the getters below read index 0 as full, 1 as
		// half price and 2 as child.
		super(prototypeArg.withPriceType(PriceType.FULL),
				prototypeArg.withPriceType(PriceType.HALF_PRICE),
				prototypeArg.withPriceType(PriceType.CHILD)
		);
	}

	/**
	 * Gets the tickets full price.
	 *
	 * @return full price tickets
	 */
	public final Ticket getFull() {
		return tickets.get(0);
	}

	/**
	 * Gets the tickets half price.
	 *
	 * @return the tickets for half price
	 */
	public final Ticket getHalfPrice() {
		return tickets.get(1);
	}

	/**
	 * Gets the child tickets.
	 *
	 * @return the tickets for children
	 */
	public final Ticket getChild() {
		return tickets.get(2);
	}

	/**
	 * Method sets the ticket class of all prices.
	 *
	 * @param ticketClass1st single ticket class
	 */
	public final void setTicketClass(final TicketClass ticketClass1st) {
		// Each item has its own class field, so all three are set to keep them consistent.
		getFull().ticketClass = ticketClass1st;
		getHalfPrice().ticketClass = ticketClass1st;
		getChild().ticketClass = ticketClass1st;
	}

	/**
	 * Configures the number of full price tickets.
	 *
	 * @param numberOfRegularTickets the number of full price tickets
	 */
	public final void setFullCount(final int numberOfRegularTickets) {
		getFull().numberOfTickets = numberOfRegularTickets;
	}

	/**
	 * Select full fare only.
	 *
	 * <p>Implementation notes: the full price tickets count is set to one,
	 * while the others are set to zero.
	 */
	public final void useFullOnly() {
		// All three counts are set, so counts from an earlier selection do not remain.
		setFullCount(1);
		setHalfPriceCount(0);
		setChildCount(0);
	}

	/**
	 * Sets numbers of half price.
	 *
	 * @param numberHalfPriceTickets number of half price tickets
	 */
	public final void setHalfPriceCount(final int numberHalfPriceTickets) {
		getHalfPrice().numberOfTickets = numberHalfPriceTickets;
	}

	/**
	 * Select half fare tickets only.
	 *
	 * <p>Implementation notes: the half price tickets count is set to one while the
	 * others are set to zero.
	 */
	public final void useHalfPriceOnly() {
		setFullCount(0);
		setHalfPriceCount(1);
		setChildCount(0);
	}

	/**
	 * Sets the number of child tickets.
	 *
	 * @param numberOfChildTickets the number of child tickets
	 */
	public final void setChildCount(final int numberOfChildTickets) {
		getChild().numberOfTickets = numberOfChildTickets;
	}

	/**
	 * Select child tickets only.
	 *
	 * <p>Implementation notes: the child tickets count is set to one, while the
	 * others are set to zero.
	 */
	public final void useChildOnly() {
		setFullCount(0);
		setHalfPriceCount(0);
		setChildCount(1);
	}

	@Override
	public final int getChildCount() {
		// Reads index 2 directly instead of searching by price type.
		return getChild().numberOfTickets;
	}
}
