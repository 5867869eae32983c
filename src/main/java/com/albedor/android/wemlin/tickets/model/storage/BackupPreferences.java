/*
 * Wraps a preference store and a Typesafe config to answer backup questions: whether the
 * multi-ride card backup is switched on in config, whether a backup phone has been saved, and what
 * seen count is stored.
 */
package com.albedor.android.wemlin.tickets.model.storage;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;

public final class BackupPreferences {
    public PreferenceStorage preferences;

    public com.typesafe.config.Config config;

    public BackupPreferences(PreferenceStorage sharedPreferences, com.typesafe.config.Config config) {
        this.preferences = sharedPreferences;
        this.config = config;
    }

    /**
     * False when the config has no multiRideCard section; once that section exists, its
     * backupEnabled key must be present or Typesafe Config throws.
     */
    public final boolean isBackupEnabled() {
        boolean backupEnabled = false;
        if (this.config.hasPath("multiRideCard")) {
            backupEnabled = this.config.getConfig("multiRideCard").getBoolean("backupEnabled");
        }
        return backupEnabled;
    }

    public final boolean hasBackup() {
        return this.preferences.getBoolean("hasBackup", false);
    }

    /**
     * Also sets the flag that hasBackup reads, so hasBackup turns true after the first save.
     */
    public final void saveBackupPhone(String aBackupPhone) {
        this.preferences.putBoolean("hasBackup", true);
        this.preferences.putString("backupPhone", aBackupPhone);
    }

    public final int getSeenMkfBuyCount() {
        // Gives 0 until a value has been stored under this key.
        return this.preferences.getInt("seenMkfBuyCount", 0);
    }
}
