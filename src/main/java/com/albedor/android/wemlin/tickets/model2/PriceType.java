package com.albedor.android.wemlin.tickets.model2;

/**
 * Defines a price type
 */
public enum PriceType {

	/** full price */
	FULL,
	/** half price */
	HALF_PRICE,
	/** child price */
	CHILD;

}
