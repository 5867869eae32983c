package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.BackupPreferences;

/**
 * Class to display the confirmation of a done backup.
 */
public class BackupDoneActivity extends MfkBackupActivity {

  /**
   * Reference to the phone number display.
   */
  private TextView phoneNumberView;

  /**
   * Button to reinitiate the flow with a new number.
   */
  private Button differentNumberButton;

  /*
   * (non-Javadoc)
   *
   * @see com.albedor.android.wemlin.tickets.ui.settings.backup.
   * MfkBackupActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The layout must be set before the views are looked up, or the lookups below return null.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup_done);
    /*
     * Get references on views.
     */
    phoneNumberView =
        (TextView) findViewById(R.id.tvBackupPhoneNumber);

    differentNumberButton =
        (Button) findViewById(R.id.btBackupWithDifferentPhoneNumber);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The intent will provide information whether the try to backup with new
    // number failed (in this case display "Continue button" instead)
    final boolean showBackupWithNewNumberButton =
        getIntent().getBooleanExtra("showNewNumberButton", true);
    // The extra defaults to true, so an intent without it shows the option to back up with a
    // different number.
    if (showBackupWithNewNumberButton) {
      differentNumberButton
          .setText(R.string.backup_with_different_phone_number);
    } else {
      differentNumberButton.setText(R.string.continue_btn);
    }

    // The listener is set again on every resume and captures the flag read from the current
    // intent.
    differentNumberButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (showBackupWithNewNumberButton) {
          final Intent intent =
              new Intent(BackupDoneActivity.this,
                  BackupRestorePhoneInputActivity.class);
          // False starts the phone input flow in backup mode rather than restore mode.
          intent.putExtra("restore", false/* backupMode */);
          startActivity(intent);
        } else {
          finish();
        }
      }
    });

    final TicketsApplication app = TicketsApplication.getInstance2();
    final BackupPreferences backupAndRestoreService = app.getBackupPreferences();
    // With no stored backup phone, the default null is passed to the view and nothing is shown.
    phoneNumberView.setText(backupAndRestoreService.preferences.getString(
        "backupPhone",
        null));
  }
}
