/*
 * Opens the settings through the main screen with the startSettingsFragment extra and checks three
 * areas: switches that must survive a new App, the app-link section driven by stored preference
 * ints, and buttons that start other screens. openSettings builds and sets up the activity, then
 * idles the main looper so the settings views exist before they are looked up. opened clicks a
 * visible button and pops the next started intent from the shadow, so each call consumes one
 * recorded start. shownMessage returns the message text of the latest dialog and is static and
 * package-visible.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.ChangeOrderActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.settings.backup.BackupDoneActivity;
import com.albedor.android.wemlin.tickets.ui.settings.backup.BackupRestorePhoneInputActivity;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

import ch.libero.mobile.android.ticketing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened the way other screens open it: the main screen with "startSettingsFragment". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static ActivityController<MainActivity> openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("startSettingsFragment", true).putExtra("showMessages", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Without idling, work posted to the main looper, such as a fragment commit, would not
        // have run yet and the settings views could be missing.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void switchesAreStoredAndReadBackAfterARestart() {
        ActivityController<MainActivity> settings = openSettings();
        View screen = settings.get().findViewById(R.id.container);
        CompoundButton sounds = (CompoundButton) screen.findViewById(R.id.playSounds);
        CompoundButton startOnMfk = (CompoundButton) screen.findViewById(R.id.startOnMfkSwitch);
        CompoundButton confirm = (CompoundButton) screen.findViewById(R.id.confirmMfk);
        // The values on a fresh install: sounds on, both multi-card options off.
        assertTrue(sounds.isChecked());
        assertFalse(startOnMfk.isChecked());
        assertFalse(confirm.isChecked());

        sounds.performClick();
        startOnMfk.performClick();
        confirm.performClick();
        // The activity is taken through pause, stop and destroy before a new App is created, so
        // the later checks prove the clicks were written to storage and not only held in memory.
        settings.pause().stop().destroy();

        // A fresh App reads its state from storage, so these two asserts show the sound and
        // confirm switches were persisted.
        App restarted = new App();
        assertFalse(restarted.getSoundPlayer().enabled);
        assertTrue(restarted.getMultiCardTicketStore().isMfkConfirmed());
        screen = openSettings().get().findViewById(R.id.container);
        assertFalse(((CompoundButton) screen.findViewById(R.id.playSounds)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.startOnMfkSwitch)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.confirmMfk)).isChecked());
    }

    @Test
    public void appLinkSectionShowsForTheOnlineConfigsLinksAndItsResetForgetsTheChoice() {
        PreferenceStorage storage = TicketsApplication.getInstance2().storage;
        // With both ints stored the section is visible and its reset is enabled; the reset removes
        // both keys, so reading them with -1 as default gives -1.
        storage.putInt("appLinkIntent", 1);
        storage.putInt("appLinkTempIntent", 1);
        View screen = openSettings().get().findViewById(R.id.container);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appLinkSection).getVisibility());
        Button reset = (Button) screen.findViewById(R.id.appLinkResetButton);
        assertTrue(reset.isEnabled());

        reset.performClick();
        assertFalse(reset.isEnabled());
        assertEquals(-1, storage.getInt("appLinkIntent", -1));
        assertEquals(-1, storage.getInt("appLinkTempIntent", -1));

        // Turning the app-link switch off is stored as appLinkEnabled false and hides the reset
        // button.
        screen.findViewById(R.id.enableAppLinkSwitch).performClick();
        assertFalse(storage.getBoolean("appLinkEnabled", true));
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void eachButtonOpensItsScreenAndBackupOrRestoreDependOnAnExistingBackup() {
        MainActivity main = openSettings().get();
        ShadowActivity shadow = shadowOf(main);
        // Each opened call consumes the next started intent, so these asserts must follow the
        // order of the clicks.
        assertEquals(TileSettingsActivity.class.getName(), opened(main, R.id.settingsTicketSettingsButton).getComponent().getClassName());
        assertEquals(PaymentSettingsActivity.class.getName(), opened(main, R.id.settingsPaymentSettingsButton).getComponent().getClassName());
        assertEquals(ChangeOrderActivity.class.getName(), opened(main, R.id.settingsPassengerSettingsButton).getComponent().getClassName());
        Intent backup = opened(main, R.id.settingsBackup);
        assertEquals(BackupRestorePhoneInputActivity.class.getName(), backup.getComponent().getClassName());
        // Backup and restore start the same activity and differ only by the restore extra, where a
        // missing extra reads as false.
        assertFalse(backup.getBooleanExtra("restore", false));
        Intent restore = opened(main, R.id.settingsRestore);
        assertEquals(BackupRestorePhoneInputActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra("restore", false));

        // Once a backup phone is saved, the backup button opens the done screen, while restore
        // starts nothing and shows the backup_exists message instead.
        TicketsApplication.getInstance2().getBackupPreferences().saveBackupPhone("+41791234567");
        assertEquals(BackupDoneActivity.class.getName(), opened(main, R.id.settingsBackup).getComponent().getClassName());
        main.findViewById(R.id.settingsRestore).performClick();
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals(main.getString(R.string.backup_exists), shownMessage());
    }

    /**
     * Fails first if the button is not visible, then clicks it and returns the intent the click
     * started, or null if it started none.
     */
    private static Intent opened(MainActivity main, int button) {
        View view = main.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The message of the dialog shown last. */
    static String shownMessage() {
        // A dialog must have been shown; its text is read from the framework's
        // android.R.id.message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
