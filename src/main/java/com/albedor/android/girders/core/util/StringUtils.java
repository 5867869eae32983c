package com.albedor.android.girders.core.util;

import java.text.Normalizer;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Counts the line feed characters in the text.
     *
     * @param text The text to count in.
     * @return The number of '\n' characters.
     */
    public static int countNewLines(final String text) {
        int count = 0;
        // A null text throws. Carriage returns are not counted, so "a\r\nb" counts 1.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes the accents from the text, for example "Zürich" gives "Zurich".
     *
     * @param text The text to romanize.
     * @return The text with its letters stripped of their combining marks.
     */
    public static String romanize(final String text) {
        // NFD splits "ü" into "u" plus a combining mark, and \p{M} removes every such mark.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
