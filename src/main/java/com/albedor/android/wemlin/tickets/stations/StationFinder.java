/*
 * Searches an in-memory list of stations by exact id, by distance from a point, or by free-text
 * words. Nearby search filters stations by great-circle distance, caches each distance under the
 * station id, and returns the matches sorted nearest first. Text search normalizes the words,
 * keeps stations whose search terms match under the chosen strict or relaxed rule, and returns
 * them sorted by name, then place. Each method works only on the list passed in, and no state is
 * kept between calls.
 */
package com.albedor.android.wemlin.tickets.stations;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.albedor.android.girders.core.util.StringUtils;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.stationdata.NearbyStation;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class StationFinder {
	/**
	 * In search, PARTIAL matches a term containing the pattern anywhere, and FULL matches a term
	 * starting with the pattern.
	 */
	public enum MatchType {
		PARTIAL, FULL
	}

	public enum SearchType {
		STRICT, // all search words must match
		RELAXED
	// any of the search words must match
	}

	private MessageLogger log;

	public StationFinder(final MessageLogger a_loggger) {
		this.log = a_loggger;
	}

	/**
	 * A null list or id throws NullPointerException, and an empty id throws
	 * IllegalArgumentException.
	 */
	public StationInfo findById(final List<StationInfo> a_stations,
			final String a_stationId) {

		Preconditions.checkNotNull(a_stations);
		Preconditions.checkNotNull(a_stationId);
		Preconditions.checkArgument(
				!org.apache.commons.lang.StringUtils.isEmpty(a_stationId),
				"Station id can not be blank");

		final Predicate searchPredicate = new Predicate() {
			@Override
			public boolean apply(Object a_entry) {
				StationInfo station = (StationInfo) a_entry;
				return a_stationId.equals(station.id);
			}
		};

		Iterable<StationInfo> iterable = Iterables.filter(a_stations,
				searchPredicate);
		StationInfo result;
		// Iterables.filter is a lazy view, so each iterator() call scans from the start. The first
		// station with an equal id wins when ids repeat, and null is returned when none matches.
		if (iterable.iterator().hasNext()) {
			result = iterable.iterator().next();
		} else {
			result = null;
		}

		new StringBuilder("Searching station by id: ").append(a_stationId)
				.append(", found:").append(result);

		return result;

	}

	@SuppressWarnings("unchecked")
	public List<NearbyStation> findNearby(List<StationInfo> a_allStations,
			final double a_latitude, final double a_longitude,
			final int a_radiusMeters) {

		Preconditions.checkNotNull(a_allStations);

		new StringBuilder("Searching ").append(a_allStations.size())
				.append(" stations for nearby stations in ")
				.append(a_radiusMeters).append("m radius, latitude: ")
				.append(a_latitude).append(", longitude: ")
				.append(a_longitude);

		// Filled by the filter predicate and read by the transform and the comparator. This works
		// because the views are lazy and sortedCopy pulls each station through the filter, which
		// stores its distance, before the transform reads it.
		final Map<String, Integer> distanceCache = Maps.newHashMap();

		Ordering comparator = new Ordering() {
			@Override
			public int compare(Object a_lhs, Object a_rhs) {
				StationInfo left = (StationInfo) a_lhs;
				StationInfo right = (StationInfo) a_rhs;
				int i1 = distanceCache.get(left.id);
				int i2 = distanceCache.get(right.id);
				return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
			}
		};

		Iterable<StationInfo> inRadiusStations = Iterables.filter(
				a_allStations, new Predicate() {
					@Override
					public boolean apply(Object a_entry) {
						StationInfo station = (StationInfo) a_entry;
						int distanceInMeters;
						// A coordinate of exactly -1.0 marks a missing position, which is the
						// default the list parser uses when a station has no coordinates.
						if (station.latitude != -1.0
								&& station.longitude != -1.0) {
							// haversine formula: earth radius in miles
							// (3958.75) times meters per mile (1609)
							double deltaLatitude = Math
									.toRadians(station.latitude - a_latitude);
							double deltaLongitude = Math
									.toRadians(station.longitude - a_longitude);
							double latitudeTerm = Math.sin(deltaLatitude / 2.0)
									* Math.sin(deltaLatitude / 2.0);
							double haversine = Math.cos(Math.toRadians(a_latitude))
									* Math.cos(Math.toRadians(station.latitude))
									* Math.sin(deltaLongitude / 2.0)
									* Math.sin(deltaLongitude / 2.0)
									+ latitudeTerm;
							// The multiplier is about 6,369,628 m. For example, a station 0.01
							// degrees of latitude away with the same longitude gives about
							// 1.745e-4 rad × 6,369,628 ≈ 1111 m after truncation to int.
							distanceInMeters = (int) (Math.atan2(
									Math.sqrt(haversine),
									Math.sqrt(1.0 - haversine))
									* 2.0 * 3958.75 * 1609.0);
						} else {
							distanceInMeters = -1;
						}
						// Stations without a position are always excluded. The radius is
						// inclusive, and a negative radius keeps nothing.
						if (station.latitude != -1.0
								&& station.longitude != -1.0
								&& distanceInMeters <= a_radiusMeters) {
							distanceCache.put(station.id, distanceInMeters);
							return true;
						}
						return false;
					}
				});

		Iterable<NearbyStation> nearbyStations = Iterables.transform(
				inRadiusStations, new Function() {
					@Override
					public NearbyStation apply(Object a_entry) {
						StationInfo info = (StationInfo) a_entry;
						Integer distanceInMeters = distanceCache.get(info.id);
						return new NearbyStation(info, distanceInMeters);
					}

				});

		// This call is what runs the filter and transform. The result is ascending by distance,
		// and an empty list is returned when nothing is in range.
		List<NearbyStation> result = comparator.sortedCopy(nearbyStations);

		int resultListCount = 0;
		if (result != null) {
			resultListCount = result.size();
		}
		new StringBuilder("Found ").append(resultListCount)
				.append(" nearby stations");

		return result;
	}

	/**
	 * Null arguments or an empty word array are rejected.
	 */
	public List<StationInfo> search(
			final List<StationInfo> a_allStations, final SearchType a_stype,
			final MatchType a_matchType, String[] a_words) {

		Preconditions.checkNotNull(a_allStations);
		Preconditions.checkNotNull(a_words);
		Preconditions.checkArgument(a_words.length > 0,
				"Please provide words to search for");

		long t0 = System.currentTimeMillis();

		final String[] searchPatterns = new String[a_words.length];

		// Step 1. Normalize search patterns
		for (int i = 0; i < a_words.length; i++) {
			String pattern = a_words[i].trim();
			final String normalized = StringUtils.romanize(pattern)
					.toLowerCase();
			searchPatterns[i] = normalized;
		}

		// Orders by name, then by place for equal names.
		Ordering comparator = new Ordering<StationInfo>() {
			@Override
			public int compare(StationInfo a_left, StationInfo a_right) {
				int namesResult = a_left.name.compareTo(a_right.name);
				if (namesResult == 0) {
					return a_left.place.compareTo(a_right.place);
				} else {
					return namesResult;
				}
			}
		};

		Predicate predicate = new Predicate() {
			@Override
			public boolean apply(Object a_entry) {
				StationInfo info = (StationInfo) a_entry;
				boolean result = false;
				String[] searchIn = info.getSearchTerms();

				// For each pattern the station terms are scanned until one matches. A station with
				// no search terms never matches.
				outter: for (String swordRaw : searchPatterns) {
					// Evaluate all entries in 'searchIn' against the words used
					// in search
					for (String word : searchIn) {
						if (MatchType.PARTIAL
								.equals(a_matchType)) {
							result = word.contains(swordRaw);
						} else {
							result = word.startsWith(swordRaw);
						}
						if (result) {
							break;
						}
					}

					// RELAXED returns true at the first pattern that matches, and STRICT returns
					// false at the first that fails. Otherwise the loop runs to the end, so the
					// last pattern's result decides. For example, with STRICT and patterns "main"
					// and "st", both must match some term.
					if (result) {
						if (SearchType.RELAXED
								.equals(a_stype)) {
							break outter;
						}
					} else {
						// all patterns must match
						if (SearchType.STRICT
								.equals(a_stype)) {
							break outter;
						}
					}
				}

				return result;
			}
		};

		Collection<StationInfo> filtered = Collections2.filter(
				a_allStations, predicate);
		// Collections2.filter is a live view; toArray evaluates the predicate once for each
		// station and fixes the result before sorting.
		Object[] array = filtered.toArray();
		for (Object object : array) {
			Preconditions.checkNotNull(
					object);
		}

		Arrays.sort(array, comparator);
		@SuppressWarnings("unchecked")
		List<StationInfo> result = (List) ImmutableList
				.copyOf(array);

		long t1 = System.currentTimeMillis();
		// Search time is printed to standard output, not to the logger.
		System.out.println("Search for '"
				+ Arrays.toString(a_words) + "' took: "
				+ (t1 - t0) + " ms");

		return result;
	}

}
