package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.wemlin.tickets.serialization.Versioned;

/**
 * Describes the zones of a ticket by their number only, without the exact names of the zones.
 */
public final class NumberOfZones extends Descriptor implements Versioned {

	/** the number of zones */
	public final int zones;

	public NumberOfZones(final int zones) {
		this.zones = zones;
	}

	@Override
	public final Object getValue() {
		// The count is boxed to an Integer.
		return zones;
	}

	@Override
	public final boolean isAllZones() {
		// Always a counted number of zones, never all zones.
		return false;
	}

	@Override
	public final String describe() {
		// For example, 3 zones gives "NumberOfZones[3]".
		return "NumberOfZones[" + zones + "]";
	}

	@Override
	public String toString() {
		return describe();
	}

	@Override
	public final int getVersion() {
		// Always 1.
		return 1;
	}
}
