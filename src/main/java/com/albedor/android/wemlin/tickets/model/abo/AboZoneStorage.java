package com.albedor.android.wemlin.tickets.model.abo;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;

/**
 * Storage for abo zone sets
 */
public final class AboZoneStorage {

	/** the key to store the abo zones */
	private static final String KEY_ABO_ZONES = "aboZones";

	/** the storage used */
	private PreferenceStorage storage;

	/**
	 * Constructs a new abo zone storage
	 * 
	 * @param sharedPreferencesStorage
	 *            the shared preferences storage
	 */
	public AboZoneStorage(PreferenceStorage sharedPreferencesStorage) {
		this.storage = sharedPreferencesStorage;
	}

	/**
	 * Loads a possibly stored abo zone set
	 * 
	 * @return the abo zone set, or <code>null</code> if no one is set.
	 */
	public AboZoneSet load() {
		// A missing key yields null, so "no abo zones stored" is told apart from an empty stored
		// value.
		String aboZones = storage.getString(KEY_ABO_ZONES, null);
		AboZoneSet result = null;
		if (aboZones != null) {
			// The stored text is the ";"-joined form written by save, so it must parse back with
			// the same separator.
			TicketZoneSet zoneSet = TicketZoneSet.parse(aboZones);
			result = new AboZoneSet(zoneSet);
		}
		return result;
	}

	/**
	 * Saves the passed abo zone set
	 * 
	 * @param aboZoneSet
	 *            the abo zone set to store or <code>null</code> if no abo zone set should be stored.
	 */
	public void save(AboZoneSet aboZoneSet) {
		// Saving null removes the key, so a later load returns null instead of a stale set.
		if (aboZoneSet == null || aboZoneSet.zoneSet == null) {
			storage.remove(KEY_ABO_ZONES);
		} else {
			// Stored as the zone set joined with ";", e.g. zones 10 and 11 become "10;11".
			storage.putString(KEY_ABO_ZONES, aboZoneSet.zoneSet.join(";"));
		}
	}

}
