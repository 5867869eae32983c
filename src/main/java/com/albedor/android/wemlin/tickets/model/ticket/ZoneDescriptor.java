package com.albedor.android.wemlin.tickets.model.ticket;

import java.io.Serializable;

/**
 * Abstract zone description using generics.
 */
public abstract class ZoneDescriptor<T> implements Serializable {

	/**
	 * Returns true if this zone descriptor describes all zones
	 */
	public abstract boolean isAllZones();

	/**
	 * Describes the zones of this descriptor as a string.
	 * 
	 * @return the zone descriptor description
	 */
	public abstract String describe();

	/**
	 * Returns the zone description.
	 * 
	 * @return the zone description
	 */
	public abstract T getZoneDescription();

}
