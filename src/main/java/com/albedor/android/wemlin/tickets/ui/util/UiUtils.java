package com.albedor.android.wemlin.tickets.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import ch.api.client.PaymentItem;
import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Contains utility methods for UI operations.
 * </p>
 */
public final class UiUtils {

  /**
   * Converts dip to pixel.
   *
   * @param context to get the resources for
   * @param dp the dip number of pixels
   * @return the pixel version on the device
   */
  public static int dipToPx(Context context, float dp) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The result is cut off toward zero, not rounded, for example 1.5 dp at density 1.5 gives
    // 2.25, which becomes 2 px.
    return ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)));
  }

  /**
   * Increments or decrements the counter value and changes the adult decrement button state.
   *
   * @param adultsCountTextView The textview which contains the counter value.
   * @param increment True if the counter has to be incremented. Otherwise the counter will be decremented.
   * @param adultDecrementBtn The adult decrement button.
   */
  public static void incrementCounter(TextView adultsCountTextView,
                                      boolean increment,
                                      Button adultDecrementBtn) {
    // Do nothing if the current text view does not contain the number
    try {
      if (adultsCountTextView != null && adultsCountTextView.getText() != null) {
        // Text that is not a number throws NumberFormatException. This is caught below and leaves
        // the view and the button unchanged.
        int adultsCount = Integer.parseInt(adultsCountTextView.getText().toString());
        // Compute the new adults counter value
        if (increment) {
          // The maximum number of adults allowed is 8
          if (adultsCount < 8) {
            adultsCount++;
            adultsCountTextView.setText(adultsCount + "");
          } else {
            adultsCountTextView.setText("8");
          }
        } else {
          if (adultsCount > 0) {
            adultsCount--;
            adultsCountTextView.setText(adultsCount + "");
          } else {
            adultsCountTextView.setText("0");
          }
        }

        // Set the decrement button state
        if (adultDecrementBtn != null) {
          // The decrement button is enabled only while the count is above zero.
          if (adultsCount > 0) {
            adultDecrementBtn.setEnabled(true);
          } else {
            adultDecrementBtn.setEnabled(false);
          }
        }
      }
    } catch (NumberFormatException e) {
      new StringBuilder("The text view does not contain number. TextView data: ")
          .append(adultsCountTextView.getText());
    }
  }

  /**
   * Throws NumberFormatException when the text is not an integer.
   */
  public static int getIntValue(TextView tv) {
    return Integer.parseInt(tv.getText().toString());
  }

  private static boolean isTextEmpty(TextView tv) {
    return !(tv != null && tv.getText() != null && !TextUtils.isEmpty(tv.getText()));
  }

  /**
   * Builds the localized file name of the given file name. Supported languages
   * are 'de', 'fr' and 'en'.
   *
   * @param fileName - the file name without the locale definition.
   * @param language The locale of the application.
   * @return The localized file name, e.g. tarif_de.html, tarif_fr.html, etc.
   */
  public static String buildLocalizedFileName(String fileName, String language) {
    if (language != null) {
      // Any language other than en or fr falls back to de, and so does null. For example, "tarif_"
      // and "FR" give tarif_fr.html.
      String locale = "de";
      if ("en".equals(language.toLowerCase())) {
        locale = "en";
      } else if ("fr".equals(language.toLowerCase())) {
        locale = "fr";
      }

      return fileName + locale + ".html";
    } else {
      // return the default file name
      return fileName + "de.html";
    }
  }

  public static boolean isValidEmail(CharSequence target) {
    // use the default android pattern matcher, but add restrictions for
    // characters at beginning and end of local part
    if (target == null || !android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
      return false;
    }
    // After the platform pattern matches, the local part must start and end with a letter or
    // digit.
    String local = target.toString().split("@")[0];
    return StringUtils.isNotBlank(local) &&
           Character.isLetterOrDigit(local.charAt(0)) &&
           Character.isLetterOrDigit(local.charAt(local.length() - 1));
  }

  public static void setVisibilityChecked(View view, int visibility) {
    if (view != null) {
      if (visibility == View.INVISIBLE || visibility == View.VISIBLE || visibility == View.GONE) {
        view.setVisibility(visibility);
      } else {
        Log.e(UiUtils.class.getSimpleName(),
                "Invalid visibility passed to the method. Visibility can be View.VISIBLE, " +
                "View.INVISIBLE or View.GONE. Passed value was " + visibility);
      }
    }
  }

  public static boolean validateEmail(EditText emailField, CompoundButton emailButton) {

    boolean valid = true;

    if (emailButton != null && emailButton.isChecked() && emailField != null) {

      // reset errors
      emailField.setError(null);

      // Check for an empty email field
      if (isTextEmpty(emailField)) {

        emailField.setError(TicketsApplication.getInstance2().getResources()
            .getString(R.string.registration_email_error_empty));

        valid = false;

      } else if (!isValidEmail(emailField.getText())) {

        emailField.setError(TicketsApplication.getInstance2().getResources()
            .getString(R.string.registration_email_error_invalid));

        valid = false;

      }
    }
    return valid;
  }

  public static boolean validatePassword(EditText passwordField,
                                         EditText passwordConfirmationField,
                                         CompoundButton passwordButton,
                                         boolean isPasswordConfirmationVisible) {

    boolean valid = true;

    // The password is validated only when the toggle is checked and both fields exist. In any
    // other case it counts as valid.
    if (passwordButton != null && passwordButton.isChecked() && passwordField != null && passwordConfirmationField != null) {

      // reset errors
      passwordField.setError(null);
      passwordConfirmationField.setError(null);

      // Check for an empty password field
      if (isTextEmpty(passwordField)) {

        String message = TicketsApplication.getInstance2().getResources()
            .getString(R.string.registration_password_error_nopass);

        passwordField.setError(message);
        passwordField.requestFocus();
        if (isTextEmpty(passwordConfirmationField)) {
          passwordConfirmationField.setError(message);
        }

        valid = false;

      } else if (passwordField.getText().length() < 4) {
        String message = TicketsApplication.getInstance2().getResources()
            .getString(R.string.registration_password_error_tooshort);

        passwordField.setError(message);
        if (passwordConfirmationField.getText().length() < 4) {
          passwordConfirmationField.setError(message);
        }
        passwordField.requestFocus();
        valid = false;

      } else if (isPasswordConfirmationVisible) {

        if (isTextEmpty(passwordConfirmationField)) {

          passwordConfirmationField.setError(TicketsApplication.getInstance2().getResources()
              .getString(R.string.registration_password_error_noconfirm));

          valid = false;

        } else if (!passwordField.getText().toString().equals(passwordConfirmationField.getText().toString())) {
          String message = TicketsApplication.getInstance2().getResources()
              .getString(R.string.registration_password_error_nomatch);

          passwordField.setError(message);
          passwordConfirmationField.setError(message);
          valid = false;

        }
      }
    }
    return valid;
  }

  public static void setBoldTypeface(TextView... testViews) {
    for (int i = 0; i < testViews.length; i++) {
      TextView textView = testViews[i];
      if (textView != null) {
        Typeface face = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        textView.setTypeface(face);
      }
    }
  }

  public static View inflateIndicatorHolder(LayoutInflater lf) {
    return lf.inflate(R.layout.layout_indicator_holder, null);
  }

  public static String getAlias(CardBase pm) {

    if (pm instanceof FullCard) {
      FullCard full = (FullCard) pm;
      return full.maskedCardNumber;
    } else if (pm instanceof MaskedCard) {
      MaskedCard masked = (MaskedCard) pm;
      return masked.maskedCardNumber;
    }
    // Cards that are neither full nor masked take their alias from the payment type lookup.
    PaymentItem pi = PaymentItem.fromValue(pm.type);
    return pi.displayName;
  }


  public static int getLogoResId(CardBase pm) {
    // Returns -1 when the payment type has no known logo, so callers must check for it before
    // using it as a resource id.
    int imageId = -1;
    if (pm instanceof MaskedCard) {
      imageId = R.drawable.logo_payment_postfinance;
      return imageId;
    } else {
      PaymentItem pi = PaymentItem.fromValue(pm.type);

      if (pi.equals(PaymentItem.VISA)) {
        imageId = R.drawable.logo_payment_visa;
      } else if (pi.equals(PaymentItem.MY_ONE)) {
        imageId = R.drawable.logo_payment_myone;
      } else if (pi.equals(PaymentItem.MASTER_CARD)) {
        imageId = R.drawable.logo_payment_mastercard;
      } else if (pi.equals(PaymentItem.EASY_PAY)) {
        imageId = R.drawable.logo_payment_easypay;
      } else if (pi.equals(PaymentItem.AMEX)) {
        imageId = R.drawable.logo_payment_amex;
      } else if (pi.equals(PaymentItem.POST_FINANCE) || pi.equals(PaymentItem.POST_FINANCE_E)) {
        imageId = R.drawable.logo_payment_postfinance;
      } else if (pi.equals(PaymentItem.MELRIVEL)) {
        imageId = R.drawable.logo_payment_melrivel;
      }

      return imageId;
    }
  }

  public static int getColor2(Context context, int id) {
    return context.getResources().getColor(id);
  }

  public static void setBackgroundCompat(View v, Drawable d) {
    // setBackground exists only from API 16 onward, so older devices use the deprecated call.
    if (Build.VERSION.SDK_INT >= 16) {
      v.setBackground(d);
    } else {
      v.setBackgroundDrawable(d);
    }
  }

}
