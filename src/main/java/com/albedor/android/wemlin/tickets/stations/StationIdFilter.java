/*
 * Predicate that accepts a station only when its id exactly equals one of the given ids. The check
 * is a linear scan with case-sensitive equality, and a station with a null id is never accepted.
 */
package com.albedor.android.wemlin.tickets.stations;

import com.google.common.base.Predicate;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

/**
 * Can be used to check if the station id is among the list.
 */
public final class StationIdFilter implements Predicate {
	final StationFinder finder;
	final String[] ids;

	public StationIdFilter(StationFinder a_finder, String[] a_ids) {
		this.finder = a_finder;
		this.ids = a_ids;
	}

	@Override
	public boolean apply(Object a_entry) {
		StationInfo info = (StationInfo) a_entry;
		String id = info.id;
		boolean result = false;
		for (String validId : this.ids) {
			if (validId.equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
