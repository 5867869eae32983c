package com.albedor.android.wemlin.tickets.model2;

import java.io.Serializable;

/**
 * A generic description of the zones of a ticket.
 *
 * @param <T> type of the described value
 */
public abstract class Descriptor<T> implements Serializable {
	/**
	 * Subclasses return the described value; its runtime type depends on the subclass.
	 */
	public abstract T getValue();
	/** Say if this model means any zone. */
	public abstract boolean isAllZones();
	/** Generate a short string describing this model. */
	public abstract String describe();
}
