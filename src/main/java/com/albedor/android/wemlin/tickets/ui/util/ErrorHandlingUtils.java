package com.albedor.android.wemlin.tickets.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.core.network.NetworkUtils;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.error.ServiceFailureException;

import java.io.IOException;

/**
 * <p>
 * Display errors and exceptions to the user in an user-friendly manner.
 * </p>
 */
public final class ErrorHandlingUtils {

  /**
   * <p>
   * Returns the error message to be shown in an error popup.
   * </p>
   *
   * @param context The current context.
   * @param defMessage The default message to be shown for all errors (e.g. 'An error occured.')
   * @param error The current error/exception.
   * @return The error message to be shown in the popup, followed by a title for network errors.
   */
  public static String[] getErrorMessages(Context context, String defMessage, Throwable error) {
    // Print the stack trace of the exception
    Throwable errorToDisplay = error;
    // Only a RuntimeException is unwrapped, by one level, so the network checks below see the real
    // cause.
    if (error instanceof RuntimeException) {
      // Get the inner exception if present
      if (error != null && error.getCause() != null) {
        errorToDisplay = error.getCause();
      }
    }
    Log.e("ErrorHandlingUtils", "Error occurred: " + defMessage, errorToDisplay);

    String[] errMsg = null;

    // Get specific error message
    if (errorToDisplay instanceof HttpRequestException ||
        errorToDisplay instanceof HttpWrappedException ||
        errorToDisplay instanceof HttpStatusException ||
        errorToDisplay instanceof IOException) {
      // A network failure gives a message and a title. The offline and the online cases use
      // different texts.
      if (!NetworkUtils.isNetworkAvailable()) {
        CharSequence message = context.getText(R.string.error_offline_message);
        CharSequence title = context.getText(R.string.error_network_title);
        errMsg = new String[] { message.toString(), title.toString() };
      } else {
        CharSequence message = context.getText(R.string.error_communication_message);
        CharSequence title = context.getText(R.string.sync_failed_title);
        errMsg = new String[] { message.toString(), title.toString() };
      }
    }

    // Get default error message
    if (errMsg == null) {
      String message = defMessage;
      if (errorToDisplay instanceof ServiceFailureException) {
        String webServiceErrorMessage = ((ServiceFailureException) errorToDisplay).getMessage();
        if (!TextUtils.isEmpty(webServiceErrorMessage)) {
          message = webServiceErrorMessage;
        }
      }
      errMsg = new String[] { message };
    }
    return errMsg;
  }
}
