package com.albedor.android.wemlin.tickets.ui.util;

import java.text.SimpleDateFormat;

/**
 * Thread local date format definitions. The formats are recreated using {@link ThreadLocal}
 * avoiding thread safety problems, since formats are not thread safe and cannot be shared.
 */
public final class DateFormats {

  /**
   * SimpleDateFormat keeps state while it formats. Each thread therefore gets its own instance
   * through get() and must not share it. The patterns use the default locale, for example
   * 05.03.2024 14:07.
   */
  public static final ThreadLocal<SimpleDateFormat> dateTimeLong = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat("dd.MM.yyyy HH:mm");
    }
  };

  public static final ThreadLocal<SimpleDateFormat> dateTimeShort = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat("dd.MM.yy HH:mm");
    }
  };

  public static final ThreadLocal<SimpleDateFormat> dateLong = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat("dd.MM.yyyy");
    }
  };

  public static final ThreadLocal<SimpleDateFormat> dateShort = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat("dd.MM.yy");
    }
  };
}
