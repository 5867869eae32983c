/*
 * Wraps text in bold tags, then parses the result into styled text with Android's Html class.
 */
package com.albedor.android.wemlin.tickets.ui.util;

import android.text.Html;

public final class HtmlUtils {
  public static CharSequence toBoldHtml(CharSequence text) {
    StringBuilder html = new StringBuilder();
    html.append("<b>");
    html.append(text);
    html.append("</b>");
    return Html.fromHtml(html.toString());
  }
}
