package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse.ResponseStatus;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;

import java.util.concurrent.Callable;

/**
 * Class to display the restore started info.
 */
public class BackupRestoreActivity extends MfkBackupActivity {

  /**
   * Reference to the message display.
   */
  private TextView messageView;

  /**
   * Reference to the restore button display.
   */
  private Button restoreButton;

  /**
   * Field containing the message received before.
   */
  private String message;

  /**
   * Field containing the OTP provided before.
   */
  String otp;

  /*
   * (non-Javadoc)
   *
   * @see com.albedor.android.wemlin.tickets.ui.settings.backup.
   * MfkBackupActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup_restore);

    final Intent intent = getIntent();
    // Either extra may be absent; message is then shown as empty text and otp is passed on as
    // null.
    message = intent.getStringExtra("msg");
    otp = intent.getStringExtra("otp");

    /*
     * Get references on views.
     */
    messageView =
        (TextView) findViewById(R.id.backupRestore3message);
    messageView.setText(message);

    restoreButton =
        (Button) findViewById(R.id.backupRestore3button);
    restoreButton.setText(getString(R.string.restore_tickets));
  }

  /**
   * Handles the continue button click.
   *
   * @param view
   *          The button view.
   */
  public void onContinueButtonClick(View view) {

    // The dialog is dismissed in both the result and the error callback; a new outcome path must
    // do the same or the dialog stays up.
    final android.support.v7.app.AlertDialog dialog =
        MessageUtils.showProgressDialog(this, TicketsApplication.getInstance()
            .getString(R.string.transmitting));
    // restore the tickets in the background while the progress dialog is shown
    BackgroundExecutor.getInstance().submit(new Callable<BaseResponse>() {
      @Override
      public BaseResponse call() throws Exception {
        return TicketsApplication.getInstance2()
            .getTicketsRequestService().restoreTickets(otp);
      }
    }).addCallback(new ActivityFutureCallback<BaseResponse>(
        this) {

      @Override
      public void handleResult(BaseResponse restoreResponse) {
        dialog.dismiss();
        // A null response is treated the same as an explicit failure.
        final ResponseStatus responseStatus =
            restoreResponse != null ? restoreResponse.status
                : ResponseStatus.FAILURE;
        final String message =
            restoreResponse != null ? restoreResponse.message : null;
        // Only FAILURE counts as an error; any other status takes the success branch.
        if (restoreResponse == null || ResponseStatus.FAILURE
            .equals(responseStatus)) {
          // something went wrong, show the error message
          MessageUtils.showMessageWithListener(activity, null, message, null);
        } else {
          // tickets successfully restored
          showErrorAndReturn(message);
        }
      }

      @Override
      public void handleError(Throwable t) {
        dialog.dismiss();
        // The thrown cause is passed on alongside the fixed text.
        showError(null, "Error restoring tickets", t);
      }

    });
  }

}
