package com.albedor.android.wemlin.tickets.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albedor.android.wemlin.tickets.R;

/**
 * <p>
 * Show various information and progress messages to the user.
 * </p>
 */
@SuppressLint("InflateParams")
public final class MessageUtils {

  /** Callback interface for dialogs that have text inputs. */
  public interface TextInputCallback {
    /**
     * Called to notify the app that an input has been made. The input is
     * provided in the form of a key, value pair. The key is specified by the
     * call as parameter, and the value is provided from the form view.
     *
     * @param key the key specified in the setup phase of the dialog
     * @param value the trimmed text entered in the form view of the dialog
     */
    void onInput(String key, String value);
  }

  /**
   * Shows a message to the user.
   *
   * @param activity to show the message from
   * @param title the title
   * @param message message
   */
  public static void showMessage(Activity activity, String title, String message) {
    showMessageWithListener(activity, title, message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Shows a dialog with only the progress view and no buttons. Touching outside does not close it,
   * so the caller must dismiss the returned dialog.
   */
  public static AlertDialog showProgressDialog(Activity activity, String message) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.partial_retrieveing_dialog, null);
    TextView t = (TextView) view.findViewById(R.id.dialogProgressMessage);
    t.setText(message);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    // Below API 11 the dialog background is dark, so the text is made white to stay readable.
    if (Build.VERSION.SDK_INT < 11) {
      t.setTextColor(Color.WHITE);
    }
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    // If the activity's window is already gone, show throws BadTokenException. The error is
    // logged, and the dialog is still returned without being shown.
    try {
      dialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e("MessageUtils", "Error showing message, screen already gone", e);
    }
    return dialog;
  }

  /**
   * Shows a message to the user, triggering a callback when the user has
   * acknowledged.
   *
   * @param activity to show the message from
   * @param title the title
   * @param message message
   * @param okListener callback
   */
  public static void showMessageWithListener(Activity activity,
                                             String title,
                                             String message,
                                             DialogInterface.OnClickListener okListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    // An empty or null title or message is left out, so the dialog shows no blank title area or
    // message.
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    if (!TextUtils.isEmpty(message)) {
      builder.setMessage(message);
    }
    builder.setCancelable(true);
    builder.setPositiveButton(android.R.string.ok, okListener);

    AlertDialog dialog = builder.create();
    try {
      dialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e("MessageUtils", "Error showing message, screen already gone", e);
    }
  }

  /**
   * Show a dialog used for password input.
   *
   * @param context to create the dialog in
   * @param positiveListener called when Ok is clicked
   * @param negativeListener called when Cancel is clicked
   * @param forgotPasswordClickListener called when the forgot password text is clicked
   */
  public static void showPasswordDialog(final Context context,
                                        final DialogInterface.OnClickListener positiveListener,
                                        final DialogInterface.OnClickListener negativeListener,
                                        final DialogInterface.OnClickListener forgotPasswordClickListener) {
    LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(R.layout.dialog_password, null);

    final AlertDialog dialog =
        new AlertDialog.Builder(context).setTitle(R.string.registration_enter_password).setView(view)
                                        .setCancelable(false).setPositiveButton(android.R.string.ok, positiveListener)
                                        .setNegativeButton(R.string.cancel, negativeListener).create();

    // The password dialog opens with the keyboard showing. It must be shown before getButton,
    // because the buttons do not exist until then.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
    TextView forgotPassword = (TextView) view.findViewById(R.id.passwordDialogForgot);
    EditText passView = (EditText) view.findViewById(R.id.passwordDialogPasswordEditText);
    if (Build.VERSION.SDK_INT < 11) {
      forgotPassword.setTextColor(Color.WHITE);
      passView.setTextColor(Color.WHITE);
    }

    forgotPassword.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // -5 is passed as the "which" value, so the listener can tell this click apart from the
        // standard dialog buttons.
        forgotPasswordClickListener.onClick(dialog, -5);
      }
    });

    // Replacing the button's click listener after show keeps the dialog open on OK. The listener
    // must dismiss the dialog itself, for example when the password is wrong.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
      }
    });
  }

  /**
   * Creates an Alert Dialog with the given title, message and ok button and
   * cancel button.
   *
   * @param context The current context.
   * @param title The dialog title.
   * @param message The dialog message.
   * @param okButton The ok button resource id.
   * @param cancelButton The cancel button resource id.
   * @param okListener The listener for the ok button.
   * @param cancelListener The listener for the cancel button.
   * @return an {@link AlertDialog}.
   */
  public static AlertDialog createDialog(Context context,
                                         String title,
                                         String message,
                                         int okButton,
                                         int cancelButton,
                                         DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if (title != null) {
      builder.setTitle(title);
    }
    if (message != null) {
      builder.setMessage(message);
    }
    // -1 means "no button". A null title or message is likewise left out.
    if (okButton != -1) {
      builder.setPositiveButton(okButton, okListener);
    }
    if (cancelButton != -1) {
      builder.setNegativeButton(cancelButton, cancelListener);
    }
    return builder.create();
  }

  /**
   * Creates an Alert Dialog with the given title, message and ok button and
   * cancel button.
   *
   * @param context The current context.
   * @param title The dialog title resource id.
   * @param message The dialog message resource id.
   * @param okButton The ok button resource id.
   * @param cancelButton The cancel button resource id.
   * @param okListener The listener for the ok button.
   * @param cancelListener The listener for the cancel button.
   * @return an {@link AlertDialog}.
   */
  public static AlertDialog createResourceDialog(Context context,
                                                 int title,
                                                 int message,
                                                 int okButton,
                                                 int cancelButton,
                                                 DialogInterface.OnClickListener okListener,
                                                 DialogInterface.OnClickListener cancelListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if (title != -1) {
      builder.setTitle(title);
    }
    if (message != -1) {
      builder.setMessage(message);
    }
    // A button is added only when both its resource id and its listener are given. -1 marks an
    // absent title or message.
    if (okButton != -1 && okListener != null) {
      builder.setPositiveButton(okButton, okListener);
    }
    if (cancelButton != -1 && cancelListener != null) {
      builder.setNegativeButton(cancelButton, cancelListener);
    }
    return builder.create();
  }

  public static AlertDialog showForgotPasswordDialog(Context context,
                                                     DialogInterface.OnClickListener positiveButtonListener,
                                                     DialogInterface.OnClickListener negativeButtonListener) {
    AlertDialog dialog =
        createResourceDialog(context, R.string.password_forgot, R.string.password_reset_message, R.string.reset,
            R.string.cancel, positiveButtonListener, negativeButtonListener);

    return dialog;
  }

  /**
   * Display a custom toast that times out after a default time interval.
   *
   * @param context the context
   * @param text the feedback text
   */
  public static void showToast(Context context, String text) {

    // The application context is used, so the toast does not hold on to a short-lived activity.
    // The text is read as HTML, so markup in it is rendered.
    Context appContext = context.getApplicationContext();
    LayoutInflater inflater = LayoutInflater.from(appContext);
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.toast, null);

    TextView textView = (TextView) layout.findViewById(R.id.toast_text);

    textView.setText(Html.fromHtml(text));

    Toast toast = new Toast(appContext);
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(layout);
    toast.show();
  }

}
