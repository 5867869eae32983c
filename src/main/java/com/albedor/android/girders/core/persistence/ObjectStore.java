package com.albedor.android.girders.core.persistence;

import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.serialization.stream.Serializer2;

import java.util.HashMap;
import java.util.Map;

/**
 * A store of key-value pairs persisted on disk.
 */
public class ObjectStore {

	private final String filename;
	private final Serializer2 serializer;

	public ObjectStore(final String filename, final Serializer2 serializer) {
		this.filename = filename;
		this.serializer = serializer;
	}

	/**
	 * Returns a specific value from the store
	 */
	public Object get(final String key) throws StoreException {
		// In the shown code load never returns null, because a missing file yields an empty map.
		final Map<String, Object> map = load();
		if (map != null) {
			return map.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Persists a key-value pair to the store
	 */
	public void put(final String key, final Object value) throws StoreException {
		// Read, modify, write: each put rewrites the whole file with every pair, not just the
		// changed one.
		final Map<String, Object> map = load();
		map.put(key, value);
		save(map);
	}

	/**
	 * Returns all key-value pairs from the store
	 */
	public Map<String, Object> load() throws StoreException {
		try {
			final Map<String, Object> map;
			// A missing file reads as an empty store rather than as an error.
			if (!FileStorage.exists(filename)) {
				map = new HashMap<String, Object>();
			} else {
				final byte[] storedData = FileStorage.readFile(filename);
				// Load undoes save in reverse order: read the raw bytes, undo processForSave, then
				// deserialize.
				final byte[] objectData = processForLoad(storedData);

				// A result that is not a Map throws ClassCastException here, which is wrapped
				// below; the types of the keys and values are not checked.
				map = (Map<String, Object>) serializer.deserialize(objectData);
			}

			return map;
		} catch (final Exception ex) {
			throw new StoreException(ex);
		}
	}

	public void save(final Map<String, Object> objects) throws StoreException {
		try {
			final byte[] objectData = serializer.serialize(objects);
			final byte[] storageData = processForSave(objectData);
			FileStorage.writeFile(filename, storageData);
		} catch (final Exception ex) {
			throw new StoreException(ex);
		}
	}

	/**
	 * Subclasses can override to apply some transformation before saving.
	 */
	protected byte[] processForSave(final byte[] objectData) {
		return objectData;
	}

	/**
	 * Subclasses can override to apply some transformation before loading.
	 */
	protected byte[] processForLoad(final byte[] storedData) {
		return storedData;
	}

}
