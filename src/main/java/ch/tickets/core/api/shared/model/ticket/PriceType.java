/*
 * Price category of a ticket: full fare or half price.
 */
package ch.tickets.core.api.shared.model.ticket;

public enum PriceType {
	FULL,
	HALF_PRICE
}
