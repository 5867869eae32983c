/*
 * Launches the main screen, refuses the fine-location permission it requests, and checks the
 * explanation that follows. The helper delivers the denial by hand and counts the dialogs shown
 * after it. This lets the test expect one explanation on the first refusal and none on a second
 * refusal the same day. Confirming the explanation must start the system's application details
 * screen for this package.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ch.libero.mobile.android.ticketing.AppRunner;

/**
 * The location the start station comes from, when the user refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStationManagerTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Refuses the location the buy section asks for; returns the number of dialogs shown since.
     */
    private static int refuseLocation(MainActivity main) {
        // Counting before and after isolates the dialogs caused by this refusal from those shown
        // earlier.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Every result entry is a denial, so no requested permission is reported as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRunner.run(200);
        // For example 1 when the explanation appears after the refusal, 0 when it is held back.
        return ShadowDialog.getShownDialogs().size() - shownBefore;
    }

    @Test
    public void aRefusedLocationIsExplainedAtMostOnceADayWithAWayToTheAppSettings() {
        AppRunner.useStandIn();
        TicketsApplication app = TicketsApplication.getInstance2();
        // The current version name is stored under this key before the launch.
        app.storage.putString("hasSeenOnBoardingVersion", app.getVersionName());
        MainActivity main = (MainActivity) AppRunner.launch(MainActivity.class.getName());
        // The dialog open after launch is dismissed, so the latest dialog and the count afterward
        // belong to the refusal.
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(1, refuseLocation(main));
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.location_permission_explanation_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI uses the package: scheme with this app's package name, which the details
        // settings screen expects.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // refused again the same day: no explanation
        assertEquals(0, refuseLocation(main));
    }
}
