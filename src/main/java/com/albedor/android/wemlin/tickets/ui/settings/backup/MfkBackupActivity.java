package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Contains common methods for Backup and Restore.
 */
public class MfkBackupActivity extends HomeUpActivity {
    /** True in restore mode, false in backup mode. */
    protected boolean restoreMode;

    /** Mobile phone number passed to this activity. */
    protected String mobilePhone;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras default to backup mode and a null phone number when missing.
        restoreMode = getIntent().getBooleanExtra("restore", false);
        mobilePhone = getIntent().getStringExtra("mobile_phone");
        setTitle(restoreMode
                ? R.string.restore_mfks : R.string.backup_mfks);
    }

    /**
     * Goes back to settings.
     */
    protected final void returnToSettings() {
        // Hands the phone number back to the backup preferences before leaving, in both exit paths.
        TicketsApplication.getInstance2().getBackupPreferences().saveBackupPhone(this.mobilePhone);
        finish();
        final Intent backtoSettings = new Intent(MfkBackupActivity.this, MainActivity.class);
        backtoSettings.putExtra("startSettingsFragment", true);
        // CLEAR_TOP brings back an existing MainActivity and removes the activities above it
        // instead of stacking a new one.
        backtoSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backtoSettings);
    }

    /**
     * Displays an error and goes back to the main activity.
     *
     * @param message the error message to display
     */
    protected final void showErrorAndReturn(final String message) {
        TicketsApplication.getInstance2().getBackupPreferences().saveBackupPhone(this.mobilePhone);
        // Show error and return to MainActivity
        MessageUtils.showMessageWithListener(MfkBackupActivity.this, null,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // The activity closes only after the user confirms the dialog, not when
                        // the message is shown.
                        finish();
                        final Intent mainActivity =
                                new Intent(MfkBackupActivity.this,
                                        MainActivity.class);
                        // This extra tells MainActivity which screen to open after the error.
                        mainActivity.putExtra("startMfkActivityNoOrder", true);
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainActivity);
                    }
                });
    }
}
