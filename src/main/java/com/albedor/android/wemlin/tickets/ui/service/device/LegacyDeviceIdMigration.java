package com.albedor.android.wemlin.tickets.ui.service.device;

import android.Manifest;
import android.util.Log;

import com.albedor.android.girders.core.DeviceIdProvider;
import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;

import java.io.IOException;

/**
 * A migration procedure which saves a backup of the legacy device ID, if the phone state
 * permission is granted.
 */
public final class LegacyDeviceIdMigration
        extends MigrationProcedure {

    private static final String TAG = "LegacyDeviceId";

    public LegacyDeviceIdMigration() {
        super(null);
    }

    @Override
    public final void run()
            throws Exception {

        // Requests the permission helper before any check; the returned value is not used.
        TicketsApplication.getInstance2().getPermissionHelper();

        if (!PermissionHelper.hasPermission(TicketsApplication.getInstance()
                .getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            Log.w(TAG, "Can not do legacy device id migration, permission not granted");
            return;
        }

        // Only RuntimeException is caught here, so other exceptions propagate after the finally
        // block runs.
        try {
            FileStorage.writeFile("lgdv", DeviceIdProvider.getDeviceId().getBytes());
        } catch (RuntimeException e) {
            Log.e(TAG, "Error doing legacy device id migration", e);
        } finally {
            // The data code is stored even when the write fails, so the previous version prefix is
            // gone for any later run.
            storeTicketsDataCode();
        }
    }

    /**
     * Returns true if this migration should be run.
     */
    public static boolean shouldMigrateLegacyDeviceId() {

        try {
            GirdersApplication context = GirdersApplication.getInstance();

            String lastDataVersion = context.storage.getString("girders.list_item_data_code", null);
            boolean upgradeFromOldVersion = lastDataVersion != null && (lastDataVersion
                    .startsWith("4.") || lastDataVersion.startsWith("3.") || lastDataVersion
                    .startsWith("2."));
            boolean alreadyMigrated = FileStorage.exists("lgdv");
            boolean hasOldStorage = FileStorage.exists("ZkZ86Exd");
            new StringBuilder("upgradeFromOldVersion:").append(upgradeFromOldVersion)
                    .append(", alreadyMigrated:").append(alreadyMigrated)
                    .append(", hasOldStorage:").append(hasOldStorage);

            return upgradeFromOldVersion && !alreadyMigrated && hasOldStorage;
        } catch (RuntimeException | IOException e) {
            // an error means no migration is run
        }

        return false;
    }

    /** Stores the tickets-specific data version code into the shared preferences. */
    public static void storeTicketsDataCode() {
        // Overwrites the version key that shouldMigrateLegacyDeviceId reads.
        GirdersApplication.getInstance().storage
                .putString("girders.list_item_data_code",
                        TicketsApplication.getInstance().getVersionName());
    }

}
