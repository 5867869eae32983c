package com.albedor.android.wemlin.tickets.model.abo;

import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;

/**
 * Wrapper for abo zones, but allows to know if the set was set (or cleared) by user
 */
public final class AboZoneSet {

	/** the set of zones */
	public final TicketZoneSet zoneSet;

	/**
	 * Wraps the given set as is; a null zone set is allowed and is handled by equals and hashCode.
	 */
	public AboZoneSet(TicketZoneSet zoneSet) {
		this.zoneSet = zoneSet;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AboZoneSet aboZoneSet = (AboZoneSet) o;

		// Two wrappers are equal when both hold equal zone sets or both hold null.
		return zoneSet != null ? zoneSet.equals(aboZoneSet.zoneSet) : aboZoneSet.zoneSet == null;

	}

	@Override
	public int hashCode() {
		return zoneSet != null ? zoneSet.hashCode() : 0;
	}

}
