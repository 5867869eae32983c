/*
 * Runs the app start over older stored data and follows the permission flow it shows. One helper
 * seeds a storage key with an old version value and writes a file before launching. A second
 * helper confirms the explanation dialog and answers the phone-state request. The tests then check
 * that the main screen opens, whether a file under lgdv holds the device id, and that the key now
 * holds the current version name. Each answer must follow a shown explanation, because it reads
 * the latest dialog and the last permission request.
 */
package com.albedor.android.wemlin.tickets.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.albedor.android.girders.core.DeviceIdProvider;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ch.libero.mobile.android.ticketing.AppRunner;

/**
 * The migrations at the app start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Data of version 3 of the app; the start shows the explanation of the phone permission.
     */
    private static Activity startAfterUpdate() throws Exception {
        AppRunner.useStandIn();
        // Seeded with an old version value; both tests later expect this key to hold the current
        // version name, so the start rewrites it.
        TicketsApplication.getInstance2().storage.putString("girders.list_item_data_code", "3.4.1");
        // A one-byte file under this name is part of the old data; its content is not read back.
        FileStorage.writeFile("ZkZ86Exd", new byte[] {1});
        Activity update = AppRunner.start(AppRunner.launcherIntent());
        // Pending work runs before the dialog is inspected, so the explanation has had the chance
        // to appear.
        AppRunner.run(1000);
        return update;
    }

    /**
     * Confirms the explanation shown and answers the permission request that follows.
     */
    private static void answer(Activity update, int grant) {
        assertTrue(AppRunner.visibleTexts(update).contains(update.getString(R.string.important)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        ShadowActivity.PermissionsRequest request = shadowOf(update).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Only a grant also updates the shadow application's permissions, so a permission check by
        // the app agrees with the result delivered next.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // The Robolectric shadow records requests without answering them, so the result is
        // delivered by hand with the request's own code and permissions.
        update.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
        AppRunner.run(100);
    }

    @Test
    public void afterAnUpdateFromAnOldVersionTheStartAsksForThePhoneAndKeepsTheOldDeviceId() throws Exception {
        Activity update = startAfterUpdate();
        answer(update, PackageManager.PERMISSION_GRANTED);

        assertEquals(MainActivity.class, AppRunner.follow(update, MainActivity.class.getName()).getClass());
        // With the permission granted, the lgdv file holds the device id as bytes.
        assertEquals(DeviceIdProvider.getDeviceId(), new String(FileStorage.readFile("lgdv")));
        TicketsApplication app = TicketsApplication.getInstance2();
        assertEquals(app.getVersionName(), app.storage.getString("girders.list_item_data_code", null));
    }

    @Test
    public void refusedTwiceThePhoneIsNotAskedForAgainAndTheMainScreenOpens() throws Exception {
        Activity update = startAfterUpdate();
        answer(update, PackageManager.PERMISSION_DENIED);
        // Both answers start by asserting the explanation text, so the explanation must appear
        // again after the first denial.
        answer(update, PackageManager.PERMISSION_DENIED);

        assertEquals(MainActivity.class, AppRunner.follow(update, MainActivity.class.getName()).getClass());
        // No lgdv file is written while the permission stays denied.
        assertFalse(FileStorage.exists("lgdv"));
        TicketsApplication app = TicketsApplication.getInstance2();
        assertEquals(app.getVersionName(), app.storage.getString("girders.list_item_data_code", null));
    }
}
