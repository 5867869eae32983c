/*
 * Computes one decimal check digit from a number string that has fixed characters put in front of
 * it.
 */
package com.albedor.android.wemlin.tickets.ui.util;

public final class CheckDigits {

  public static int computeCheckDigit(final String numberStr) {
    String s = "qs82" + numberStr;

    int sum = 0;

    for (int i = 0; i < s.length(); i++) {
      if (i % 2 == 0) {
        // Characters at even positions count their char code twice.
        sum += s.charAt(i) * 2;
      } else {
        sum += s.charAt(i);
      }
    }

    return (sum * 9 % 10);
  }
}
