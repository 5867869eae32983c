package com.albedor.android.wemlin.tickets.model.ticket;

import com.google.common.base.Preconditions;

/**
 * ZoneDescriptor implementation to allow ticket orders with just a number of zones but without the exact names of the
 * zones.
 */
public class ZoneCount extends ZoneDescriptor {

	/** the zone count, always greater than zero */
	private final int zoneCount;

	@Override
	public Object getZoneDescription() {
		return getZoneCount();
	}

	public ZoneCount(int zoneCount) {
		// The count must be positive; zero or negative values are rejected.
		Preconditions.checkArgument(zoneCount > 0);
		this.zoneCount = zoneCount;
	}

	@Override
	public boolean isAllZones() {
		return false;
	}

	public Integer getZoneCount() {
		return zoneCount;
	}

	@Override
	public String describe() {
		return " NumberOfZones[" + String.valueOf(zoneCount) + "]";
	}

	@Override
	public String toString() {
		return describe();
	}

}
