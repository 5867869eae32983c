package com.albedor.android.girders.core.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Groups several formats used to format dates.
 */
public final class DateFormats {
    // SimpleDateFormat is not thread-safe, so every thread gets its own instance
	private static final ThreadLocal<SimpleDateFormat> GERMAN_DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected final SimpleDateFormat initialValue() {
			// Despite the German pattern, Locale.ENGLISH keeps the digits and output independent
			// of the device locale.
			return new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.ENGLISH);
		}

	};
    private static final ThreadLocal<SimpleDateFormat> GERMAN_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        }

    };
    private static final ThreadLocal<SimpleDateFormat> GERMAN_DATE_TIME_COMMA_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.ENGLISH);
        }

    };
    private static final ThreadLocal<SimpleDateFormat> RFC1123_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // English day and month names, as in "Mon, 05 Jan …". zzz prints the zone of the
            // format, which is the JVM default unless set.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        }

    };
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_ZONE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Z appends a numeric offset such as +0100 directly after the day, with no separator.
            return new SimpleDateFormat("yyyy-MM-ddZ", Locale.ENGLISH);
        }

    };
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_TIME_MILLIS_ZONE_FORMAT =
    		new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Milliseconds are three digits, and the offset has the +hhmm form without a colon.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        }

    };
    private static final ThreadLocal<SimpleDateFormat> LONG_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Produces the full English month name, a two-digit day, then ", " and the year.
            return new SimpleDateFormat("MMMM dd', ' yyyy", Locale.ENGLISH);
        }

    };

    /**
     * Cet time zone.
     */
    public static final TimeZone CET = TimeZone.getTimeZone("CET");

    /**
     * Format for date/times in the format {@code yyyy-MM-dd'T'HH:mm:ss}.
     */
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        }

    };

    /**
     * Format for date/times in the format {@code yyyy-MM-dd}.
     */
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }

    };

    /**
     * Formats the provided date time in the format {@code dd.MM.yyyy, HH:mm:ss} without using the private
     * SimpleDateFormat directly.
     *
     * @param dateTime The date time to format.
     * @return The formatted date time, or null if no format instance is available.
     */
    public static String formatGermanDateTime(final Date dateTime) {
        final String date;
        final SimpleDateFormat simpleDateFormat = GERMAN_DATE_TIME_COMMA_FORMAT.get();
        // initialValue always supplies an instance, so get returns null only if a null was set for
        // this thread.
        if (simpleDateFormat != null) {
            // Formatting uses the JVM default time zone, not CET.
            date = simpleDateFormat.format(dateTime);
        } else {
            date = null;
        }
        return date;
    }
}
