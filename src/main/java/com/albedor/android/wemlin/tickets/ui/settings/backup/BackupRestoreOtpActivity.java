/*
 * Collects a one-time code for the backup or restore flow and verifies it with the tickets request
 * service on a background executor. The pin view reports a finished pin through onPinEntered,
 * which locks the input and calls verifyOtp. Its callback then either shows an error and
 * re-enables the input, or moves on according to the inherited restoreMode and the response's
 * hasBackup and restorePossible flags. A separate link asks generateOtp for a fresh code for the
 * inherited mobilePhone and empties the pin field. Both paths share the two progress views and the
 * enabled state of the link and pin view, which every result or error handler sets back.
 */
package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse.ResponseStatus;
import com.albedor.android.wemlin.tickets.rest.response.RestoreResponse;
import com.albedor.android.wemlin.tickets.ui.util.ErrorHandlingUtils;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultDialogCallback;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;

/**
 * Class to display the OTP input for backup.
 */
public class BackupRestoreOtpActivity extends MfkBackupActivity implements
    PinView.OnPinEnteredListener {

  /**
   * Code entry view; this activity registers itself as its listener at the end of onCreate, so
   * entered pins arrive in onPinEntered.
   */
  private PinView pinInput;

  /**
   * Clickable container of the request-new-code link; it is disabled together with its text while
   * a code request runs, so a second request cannot be started.
   */
  private View requestCodeView;

  private TextView requestCodeTextView;

  /**
   * Inline progress bar.
   */
  private View progressBar;

  /**
   * Progress bar for requesting a new code.
   */
  private View progressBarForOtp;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup_restore_otp);

    /*
     * Get references on views.
     */
    this.pinInput = (PinView) findViewById(R.id.pinInput);
    this.requestCodeView = findViewById(R.id.pinInputRequestCode);
    this.requestCodeTextView =
        (TextView) findViewById(R.id.pinInputRequestCodeTextView);

    this.progressBar = findViewById(R.id.pinInputProgressBar);
    this.progressBarForOtp =
        findViewById(R.id.pinInputProgressBarForOTP);

    /*
     * Bring up the keyboard automatically.
     */
    KeyboardUtils.showKeyboard(pinInput);

    final SpannableString requestCodeString =
        new SpannableString(
            BackupRestoreOtpActivity.this
                .getString(R.string.pin_input_request_new_code));
    // The span runs from 0 to the full length, so the whole link text is underlined.
    requestCodeString.setSpan(new UnderlineSpan(), 0,
        requestCodeString.length(), 0);
    requestCodeTextView.setText(requestCodeString);

    this.requestCodeView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The link and its text are disabled and the code-request spinner is shown before the
        // request; both callbacks below undo this.
        BackupRestoreOtpActivity.this.requestCodeTextView.setEnabled(false);
        BackupRestoreOtpActivity.this.requestCodeView.setEnabled(false);
        BackupRestoreOtpActivity.this.progressBarForOtp
            .setVisibility(View.VISIBLE);
        // With a blank number there is nowhere to send a code, so the activity steps back instead
        // of calling generateOtp.
        if (StringUtils.isNotBlank(mobilePhone)) {
          BackgroundExecutor.getInstance()
              .submit(new Callable<BaseResponse>() {

                @Override
                public BaseResponse call() throws Exception {
                  final BaseResponse result =
                      TicketsApplication.getInstance2().getTicketsRequestService()
                          .generateOtp(BackupRestoreOtpActivity.this.mobilePhone);

                  return result;
                }
              })
              .addCallback(new ResultDialogCallback<BaseResponse>(
                  BackupRestoreOtpActivity.this,
                  null) {

                // When the code request returns, this hides the spinner and re-enables the link,
                // then returns false whatever the response holds.
                @Override
                public boolean handleWarning(
                    BaseResponse result,
                    boolean hasWarning) {
                  BackupRestoreOtpActivity.this.progressBarForOtp
                      .setVisibility(View.GONE);
                  BackupRestoreOtpActivity.this.requestCodeTextView
                      .setEnabled(true);
                  BackupRestoreOtpActivity.this.requestCodeView
                      .setEnabled(true);

                  return false;
                }

                @Override
                public void handleError(Throwable t) {
                  BackupRestoreOtpActivity.this.progressBarForOtp
                      .setVisibility(View.GONE);
                  BackupRestoreOtpActivity.this.requestCodeTextView
                      .setEnabled(true);
                  BackupRestoreOtpActivity.this.requestCodeView
                      .setEnabled(true);

                  // The error path sets back the same controls, then shows the throwable's message
                  // under the generic error title.
                  showError(getString(R.string.error), t.getMessage(), t);
                }
              });

          // Any partly typed pin is cleared right after the request is submitted, without waiting
          // for its result.
          pinInput.clear();
          // empty the pin field with its input filters lifted meanwhile
          final PinView view = pinInput;
          // The inner field's filters are swapped for an empty array while the field and pin are
          // set empty, then lengthFilters are put back so the next code is length-limited again.
          view.pinInput.setFilters(new InputFilter[0]);
          view.pinInput.setText(null);
          view.setPin("");
          view.pinInput.setFilters(view.lengthFilters);
        } else {
          onBackPressed();
        }
      }
    });

    pinInput.setOnPinEnteredListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    KeyboardUtils.hideKeyboard(pinInput);
  }

  /**
   * @see com.albedor.android.wemlin.tickets.ui.settings.backup.PinView.OnPinEnteredListener#onPinEntered(java.lang.String)
   */
  @Override
  public void onPinEntered(final String pin) {
    // Switches from the code-request spinner to the inline one and locks the pin view and link, so
    // no second verification or code request starts while this one runs.
    progressBarForOtp.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    pinInput.setEnabled(false);
    BackupRestoreOtpActivity.this.requestCodeTextView.setEnabled(false);

    BackgroundExecutor.getInstance()
        .submit(new Callable<RestoreResponse>() {

          @Override
          public RestoreResponse call() throws Exception {
            final RestoreResponse response =
                TicketsApplication.getInstance2().getTicketsRequestService()
                    .verifyOtp(pin);

            return response;
          }

        })
        .addCallback(new ActivityFutureCallback<RestoreResponse>(
            this) {

          @Override
          public void handleResult(RestoreResponse verificationResponse) {
            // A null response counts as FAILURE with a null message, so the branch below shows
            // error_global_message as the pin error.
            final ResponseStatus responseStatus =
                verificationResponse != null ? verificationResponse.status
                    : ResponseStatus.FAILURE;
            final String message =
                verificationResponse != null ? verificationResponse.message
                    : null;
            if (verificationResponse == null || ResponseStatus.FAILURE
                .equals(responseStatus)) {
              // On failure the screen is reset: spinner hidden, pin view enabled, marked invalid
              // and cleared, link enabled, then the server message or the global fallback appears
              // as the pin error.
              progressBar.setVisibility(View.GONE);
              pinInput.setEnabled(true);
              pinInput.setValid(false);
              pinInput.clear();
              BackupRestoreOtpActivity.this.requestCodeTextView.setEnabled(true);

              pinInput.setError(message == null ? getString(
                  R.string.error_global_message) : message);

            } else {
              pinInput.setValid(true);

              // No backup on the server: in restore mode there is nothing to restore, so a dialog
              // that only dismisses is shown; in backup mode the flow returns to settings. The
              // early return skips the branches below.
              if (!verificationResponse.hasBackup) {
                if (restoreMode) {
                  progressBar.setVisibility(View.GONE);
                  MessageUtils.showMessageWithListener(
                      BackupRestoreOtpActivity.this,
                      null,
                      getString(R.string.no_backup_to_restore_tickets_from),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                      });
                } else {
                  returnToSettings();
                }
                return;
              }

              if (restoreMode) {
                if (verificationResponse.restorePossible) {
                  // finish() removes this screen, so going back from the restore screen does not
                  // land on a code that was already used. The verified pin travels on as the otp
                  // extra that BackupRestoreActivity passes to restoreTickets, together with the
                  // message, the number and the mode flag.
                  finish();
                  final Intent intent =
                      new Intent(
                          BackupRestoreOtpActivity.this,
                          BackupRestoreActivity.class);
                  intent.putExtra("msg", message);
                  intent.putExtra("otp", pin);
                  intent.putExtra(
                      "mobile_phone",
                      BackupRestoreOtpActivity.this.mobilePhone);
                  intent.putExtra(
                      BackupRestorePhoneInputActivity.EXTRA_INTENT_LAUNCH_RESTORE_MODE,
                      BackupRestoreOtpActivity.this.restoreMode);
                  startActivity(intent);
                } else {
                  // A backup exists but the server refuses the restore; its message is shown and
                  // the user stays on this screen.
                  progressBar.setVisibility(View.GONE);
                  // tickets cannot be restored, inform the user
                  MessageUtils.showMessageWithListener(
                      BackupRestoreOtpActivity.this,
                      null,
                      message,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                      });
                }
              } else {
                // Backup mode with a backup already stored: the user is told about the existing
                // backup and stays on this screen.
                progressBar.setVisibility(View.GONE);
                MessageUtils.showMessageWithListener(
                    BackupRestoreOtpActivity.this,
                    null,
                    getString(R.string.previous_backup_already_exits),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    });
              }
            }
          }

          @Override
          public void handleError(Throwable t) {
            // A thrown error gets the same reset as a failed response; only the first entry of the
            // array from ErrorHandlingUtils.getErrorMessages is shown as the pin error.
            progressBar.setVisibility(View.GONE);
            pinInput.setEnabled(true);
            pinInput.setValid(false);
            pinInput.clear();
            BackupRestoreOtpActivity.this.requestCodeTextView.setEnabled(true);

            pinInput.setError(ErrorHandlingUtils.getErrorMessages(
                BackupRestoreOtpActivity.this,
                t.getMessage(),
                t)[0]);
          }
        });
  }
}
