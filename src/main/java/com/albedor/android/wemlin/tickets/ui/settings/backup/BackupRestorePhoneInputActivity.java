/*
 * Asks for the phone number that identifies a backup, checks it and requests a one-time code for
 * it before opening the code screen. onCreate fills in the Swiss prefix and sets up a
 * CallbackHolder whose callback writes any non-blank number into the field. It also asks for
 * READ_PHONE_STATE when that permission is missing. onResume picks backup or restore wording from
 * the inherited restoreMode. onContinueClick checks the input, calls generateOtp in the background
 * and passes the number and mode to BackupRestoreOtpActivity.
 */
package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.service.device.ContextHolder;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;

/**
 * Class to display the phone number input for backup.
 */
public class BackupRestorePhoneInputActivity extends MfkBackupActivity {

  /**
   * Extra key string that should be used to indicate in intent whether the
   * flow is launched in restore mode (true) or in backup mode (false).
   */
  static final String EXTRA_INTENT_LAUNCH_RESTORE_MODE = "restore";

  private TextView titleView;

  private TextView descriptionView;

  private TextView messageView;

  EditText phoneInput;

  /**
   * Pairs this activity with the callback that receives a looked-up number; its activity reference
   * is used for the permission check and request.
   */
  private CallbackHolder phoneHelper;

  /**
   * Field containing the phone number.
   */
  String phoneNumber;

  /*
   * (non-Javadoc)
   *
   * @see com.albedor.android.wemlin.tickets.ui.settings.backup.
   * MfkBackupActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup_restore_phone_input);

    /*
     * Get references on views.
     */
    this.titleView =
        (TextView) findViewById(R.id.tvBackupHeader);

    this.descriptionView =
        (TextView) findViewById(R.id.tvBackupDescription);

    this.messageView =
        (TextView) findViewById(R.id.tvPhoneInputMessage);
    this.phoneInput =
        (EditText) findViewById(R.id.etPhoneInput);

    this.messageView.setText(getString(R.string.phone_input_message,
        getString(R.string.app_name)));

    // The field starts with the prefix plus a space, and showPhoneNumber moves the cursor after
    // it, so typing continues behind the prefix.
    final String defaultPhoneNumber = "+41 ";
    showPhoneNumber(defaultPhoneNumber);

    /*
     * Bring up the keyboard automatically.
     */
    KeyboardUtils.showKeyboard(phoneInput);

    this.phoneHelper =
        new CallbackHolder(this, new FutureCallback() {

          @Override
          public void onSuccess(Object result) {
            final String number = (String) result;
            showPhoneNumber(number);
            if (StringUtils.isNotBlank(number)) {
              KeyboardUtils.hideKeyboard(phoneInput);
            }
          }

          @Override
          public void onFailure(Throwable t) {
            Log.e("", "Error getting phone number", t);
          }
        });
    final CallbackHolder phoneHelper = this.phoneHelper;
    final boolean permissionGranted;
    // Without READ_PHONE_STATE, a permission request is issued with request code 123, and the
    // callback is not called here.
    if (ContextCompat.checkSelfPermission(phoneHelper.activity,
        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      // Permission is not granted, request it
      permissionGranted = false;
      ActivityCompat.requestPermissions(phoneHelper.activity,
          new String[] { Manifest.permission.READ_PHONE_STATE },
          123);
    } else {
      // Permission has already been granted
      permissionGranted = true;
    }
    if (permissionGranted) {
      final TicketsApplication app = TicketsApplication.getInstance2();
      // The application's ContextHolder is created only when it is still null and reused after
      // that.
      if (app.contextHolder == null) {
        app.contextHolder =
            new ContextHolder(app);
      }
      // The callback gets an empty string, so showPhoneNumber keeps the "+41 " prefix and the
      // keyboard stays open because the value is blank.
      phoneHelper.callback.onSuccess("");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.albedor.android.wemlin.tickets.ui.settings.backup.
   * MfkBackupActivity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Title and description follow the mode flag; this runs again on every resume.
    if (!restoreMode) {
      titleView.setText(R.string.backup_title);
      descriptionView.setText(R.string.backup_description);
    } else {
      titleView.setText(R.string.restore_title);
      descriptionView.setText(R.string.restore_description);
    }
  }

  public void onContinueClick(final View v) {
    // All spaces are removed before the checks, so "+41 79 123 45 67" becomes "+41791234567" (12
    // characters) and passes.
    phoneNumber = phoneInput.getText().toString().replace(" ", "");

    if (StringUtils.isEmpty(phoneNumber)) {
      phoneInput.setError(getString(R.string.phone_input_empty_error));
    } else if (!(phoneNumber != null && !"+41".equals(phoneNumber.trim())
        && phoneNumber.length() > 8)) {
      phoneInput.setError(getString(R.string.phone_number_invalid));
    } else {

      final android.support.v7.app.AlertDialog dialog =
          MessageUtils.showProgressDialog(this, TicketsApplication
              .getInstance().getString(R.string.transmitting));

      BackgroundExecutor.getInstance().submit(new Callable<BaseResponse>() {
        @Override
        public BaseResponse call() throws Exception {
          return TicketsApplication.getInstance2()
              .getTicketsRequestService().generateOtp(phoneNumber);
        }
      }).addCallback(new FutureCallback() {
        // The response is not examined; any completion without an exception opens the code screen
        // with the number and the mode flag.
        @Override
        public void onSuccess(Object response) {

          dialog.dismiss();
          final Intent intent =
              new Intent(BackupRestorePhoneInputActivity.this, BackupRestoreOtpActivity.class);
          intent.putExtra("mobile_phone",
              phoneNumber);
          intent.putExtra(EXTRA_INTENT_LAUNCH_RESTORE_MODE, restoreMode);

          startActivity(intent);
        }

        @Override
        public void onFailure(Throwable t) {
          dialog.dismiss();
          showError(
              null,
              getString(R.string.error_communication_message),
              t);
        }
      });
    }
  }

  /**
   * Show the given phone number to the displays. If the string is empty the
   * input won't be changed.
   *
   * @param phoneNumber
   *          the phone number to show
   */
  void showPhoneNumber(final String phoneNumber) {
    // Blank input leaves the field unchanged; otherwise the cursor goes to the end of the new
    // text.
    if (StringUtils.isNotBlank(phoneNumber)) {
      phoneInput.setText(phoneNumber);
      phoneInput.setSelection(phoneInput.getText().length());
    }
  }
}
