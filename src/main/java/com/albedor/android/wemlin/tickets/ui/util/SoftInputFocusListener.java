package com.albedor.android.wemlin.tickets.ui.util;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * Focus listener for dialogs, sets the soft input mode when an edit field in the dialog gets the focus.
 */
public final class SoftInputFocusListener implements View.OnFocusChangeListener {
  final AlertDialog dialog;

  /**
   * Constructs a listener for the given dialog.
   *
   * @param dialog the dialog in which the edit fields will be focused
   */
  public SoftInputFocusListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // The keyboard is forced visible only when focus is gained. Losing focus leaves the mode
    // unchanged.
    if (hasFocus) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }
}
