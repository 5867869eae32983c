/*
 * Formats a ratio summary from two floats and an optional label into a template decoded at class
 * load.
 */
package net.valdelia;

public final class RequestParams {
    private static final String format = decode("");
    private static final String[] parts = {decode(""), decode(""), decode(""), decode(""), decode("")};

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static String formatRatio(float divisor, float dividend, String label) {
        String result;
        // Only a positive divisor computes a ratio; a divisor that is zero, negative or NaN falls
        // through to the label alone, which may be null.
        if (divisor > 0.0F) {
            float ratio = dividend / divisor;
            // max is never below 1.5 and min never above 0.5. Divisor 2 and dividend 5 give ratio
            // 2.5, max 2.5 and min 0.5; divisor 4 and dividend 2 give ratio 0.5, max 1.5 and min
            // 0.5.
            float max = Math.max(ratio, 1.5F);
            float min = Math.min(ratio, 0.5F);
            result = parts[3] + divisor + parts[0] + min + parts[2] + ratio + parts[4] + max;
            // The label is appended only when it is present.
            if (label != null)
                result = result + parts[1] + label;
            if (Parameters.flag != 0)
                result = label;
        } else {
            result = label;
        }
        // The same text fills both arguments of the template.
        return String.format(format, result, result);
    }

}
