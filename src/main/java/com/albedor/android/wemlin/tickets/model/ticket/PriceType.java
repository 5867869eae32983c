package com.albedor.android.wemlin.tickets.model.ticket;

/**
 * Defines a price type
 */
public enum PriceType {

	/** full price */
	FULL,
	/** half price */
	HALF_PRICE;

}
