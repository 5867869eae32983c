package com.albedor.android.wemlin.tickets.ui.util;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Clickable span that passes the URL of the wrapped {@link URLSpan} to a {@link UrlCallback} when the link is clicked.
 */
public final class UrlClickSpan extends ClickableSpan {

  final UrlCallback callback;
  final URLSpan span;

  /**
   * Construct a span with the given callback and span
   *
   * @param callback are invoked when the link is clicked
   * @param span the span which the callback will use
   */
  public UrlClickSpan(UrlCallback callback, URLSpan span) {
    super();
    this.callback = callback;
    this.span = span;
  }

  @Override
  public void onClick(View widget) {
    // A null callback makes the click do nothing.
    if (callback != null) {
      callback.onUrl(span.getURL());
    }
  }
}
