package com.albedor.android.girders.core.io.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.albedor.android.girders.core.GirdersApplication;

/**
 * This is a helper class that denotes the entry point for all "public" preference related actions. The currently
 * supported {@link Context mode}s are: {@code Context#MODE_PRIVATE}.
 */
public final class PreferenceStorage {
    /**
     * Public preference name.
     */
    public String preferenceName = "public_storage";

    /**
     * @param key          the preference key
     * @param defaultValue the value returned if the key is not set
     */
    public String getString(final String key, final String defaultValue) {
        // preferenceName is read on every call, so changing the public field redirects all later
        // reads and writes.
        return GirdersApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(
                key, defaultValue);
    }

    /**
     * @param key   the preference key
     * @param value the value to store
     */
    public void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = GirdersApplication.getInstance()
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded, and that result is not
        // checked here.
        editor.commit();
    }

    /**
     * @param key          the preference key
     * @param defaultValue the value returned if the key is not set
     */
    public int getInt(final String key, final int defaultValue) {
        return GirdersApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key,
                defaultValue);
    }

    /**
     * @param key   the preference key
     * @param value the value to store
     */
    public void putInt(final String key, final int value) {
        final SharedPreferences.Editor editor = GirdersApplication.getInstance()
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // As with putString, the write is synchronous and its success result is ignored.
        editor.commit();
    }

    /**
     * @param key          the preference key
     * @param defaultValue the value returned if the key is not set
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return GirdersApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(
                key, defaultValue);
    }

    /**
     * @param key   the preference key
     * @param value the value to store
     */
    public void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = GirdersApplication.getInstance()
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * @param key the preference key to remove
     */
    public void remove(final String key) {
        final SharedPreferences.Editor editor = GirdersApplication.getInstance()
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // Removing a key that is not present still commits and leaves the file unchanged.
        editor.commit();
    }
}
