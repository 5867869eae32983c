package com.albedor.android.wemlin.tickets.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.albedor.android.girders.core.util.StringUtils;

/**
 * Input filter used to limit the number of lines of an EditText form field.
 */
public final class LineLimitFilter implements InputFilter {
  private final int maxLines;

  /**
   * Create new {@link LineLimitFilter} allowing only 2 lines.
   */
  public LineLimitFilter() {
    this.maxLines = 2;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    int sourceLines = StringUtils.countNewLines(source.toString());
    int destLines = StringUtils.countNewLines(dest.toString());

    // A newline in the inserted text is refused once the field already holds maxLines - 1
    // newlines, so with 2 lines a second newline is dropped. Returning null keeps the input as
    // typed.
    if (destLines >= maxLines - 1 && sourceLines > 0) {
      return "";
    }
    return null;
  }
}
