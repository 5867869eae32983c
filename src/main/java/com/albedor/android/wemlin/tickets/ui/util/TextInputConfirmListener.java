package com.albedor.android.wemlin.tickets.ui.util;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener for dialog confirmation, used when a dialog contains a simple textbox. This is used in
 * conjunction with {@link MessageUtils.TextInputCallback} to alert the caller of the user input.
 */
public final class TextInputConfirmListener implements DialogInterface.OnClickListener {
  final EditText editText;
  final MessageUtils.TextInputCallback callback;
  final String key;

  /**
   * @param editText the input field
   * @param callback the callback alerted on confirmation
   * @param key identification for the callback
   */
  public TextInputConfirmListener(EditText editText, MessageUtils.TextInputCallback callback, String key) {
    super();
    this.editText = editText;
    this.callback = callback;
    this.key = key;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Leading and trailing whitespace is trimmed before the callback gets the text, so input of
    // only spaces arrives as an empty string.
    String text = editText.getText().toString().trim();

    callback.onInput(key, text);
    dialog.dismiss();
  }
}
