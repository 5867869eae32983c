package com.albedor.android.girders.core.serialization.json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON utilities.
 *
 */
public final class JsonUtils {

	/**
	 * Extracts {@link JSONArray} from an object. Returns null if array is not present in the object.
	 */
	public static JSONArray getArray(final JSONObject object, final String name) {
		// Returns null both when the key is missing and when its value is not an array; the parse
		// error is only logged.
		JSONArray result = null;
		if (object.has(name)) {
			try {
				result = object.getJSONArray(name);
			} catch (final JSONException ex) {
				Log.e("JSONUtils", name + " was found, but can not be parsed. (It might not be an array).", ex);
			}
		}
		return result;
	}

	public static String getString(final JSONObject object, final String name) {
		// Follows the same rule as getArray: null when the key is missing or the value cannot be
		// read.
		String result = null;
		if (object.has(name)) {
			try {
				result = object.getString(name);
			} catch (final JSONException ex) {
				Log.e("JSONUtils", name + " was found, but failed to be parsed.", ex);
			}
		}
		return result;
	}

	public static boolean getBoolean(final JSONObject object, final String name) {
		// A missing key yields false and never throws.
		boolean result = false;
		if (object.has(name)) {
			try {
				result = object.getBoolean(name);
			} catch (final JSONException e) {
				// Falls back to parsing the value from its string form
				final String string = getString(object, name);
				// parseBoolean ignores case and returns false for anything else, e.g. "TRUE" gives
				// true, "yes" gives false.
				result = string != null ? Boolean.parseBoolean(string) : false;
			}
		}
		return result;
	}

}
