/*
 * Recognises redirect URLs that end a payment flow and turns them into listener callbacks. The
 * constructor derives three URL prefixes (success, cancel and error) from one caller prefix.
 * handleUrl checks an incoming URL against them in that order, parses its query into a decoded
 * map, and calls the matching UrlResultListener method; it throws ApiException when nothing
 * matches. isResultUrl performs the same matching without side effects. Parameter names, labels
 * and log text come from a 24-entry string table and a log tag, both built once by the static
 * initializer.
 */
package ch.api.client;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class RedirectUrlHandler {
    /**
     * Entries 0 to 23, read by usage: the URL format pattern (0), the default prefix (1), prefix
     * suffixes (10 to 12), query parameter names, separators, log and error messages, and the
     * decoding charset name (21).
     */
    private static final String[] strings;

    // Unmasks each literal with a five-character XOR key and stores it according to the current state.
    static {
        // Holds all 24 table entries; the log tag is kept separately in tagValue.
        String[] values = new String[24];
        int index = 0;
        String encoded = "";
        // Starting at state 23 routes the first finished string to tagValue; the next pass then
        // starts at state -1 and goes through the default branch.
        int state = 23;
        String tagValue = null;
        // Each outer pass rebuilds chars from encoded and produces one finished string.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            // Literals longer than one character start in the check branch; shorter ones start by
            // transforming the character at pos.
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] target = chars;
                    while (true) {
                        char c = target[pos];
                        int key;
                        // The key depends on the position modulo 5, so positions 0, 5 and 10 share
                        // a key.
                        switch (keyIndex % 5) {
                            case 0: {
                                key = 28;
                                break;
                            }
                            case 1: {
                                key = 100;
                                break;
                            }
                            case 2: {
                                key = 102;
                                break;
                            }
                            case 3: {
                                key = 28;
                                break;
                            }
                            default: {
                                key = 118;
                                break;
                            }
                        }
                        target[pos] = (char)(key ^ c);
                        pos = keyIndex + 1;
                        // For a non-empty array only one character is handled per trip through
                        // this loop.
                        if (length != 0) break;
                        target = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                // Once pos reaches the end, the whole literal has been processed.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Traced: state 23 sets the tag, default writes slot 0, state k writes slot
                    // k+1, and state 22 writes slot 23 and leaves the loop, so each slot is
                    // written exactly once.
                    switch (state) {
                        case 0: {
                            values[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        }
                        case 1: {
                            values[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        }
                        case 2: {
                            values[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        }
                        case 3: {
                            values[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        }
                        case 4: {
                            values[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        }
                        case 5: {
                            values[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        }
                        case 6: {
                            values[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        }
                        case 7: {
                            values[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        }
                        case 8: {
                            values[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        }
                        case 9: {
                            values[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        }
                        case 10: {
                            values[index] = value;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        }
                        case 11: {
                            values[index] = value;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        }
                        case 12: {
                            values[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue outer;
                        }
                        case 13: {
                            values[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        }
                        case 14: {
                            values[index] = value;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue outer;
                        }
                        case 15: {
                            values[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue outer;
                        }
                        case 16: {
                            values[index] = value;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue outer;
                        }
                        case 17: {
                            values[index] = value;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue outer;
                        }
                        case 18: {
                            values[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue outer;
                        }
                        case 19: {
                            values[index] = value;
                            index = 21;
                            encoded = "";
                            state = 20;
                            continue outer;
                        }
                        case 20: {
                            values[index] = value;
                            index = 22;
                            encoded = "";
                            state = 21;
                            continue outer;
                        }
                        case 21: {
                            values[index] = value;
                            index = 23;
                            encoded = "";
                            state = 22;
                            continue outer;
                        }
                        case 22: {
                            values[index] = value;
                            break outer;
                        }
                        case 23: {
                            // Unlike the other branches this one leaves index at 0, so the
                            // following default branch writes slot 0.
                            tagValue = value;
                            encoded = "";
                            state = -1;
                            continue outer;
                        }
                        default: {
                            values[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                        }
                    }
                }
                // Characters remain, so control returns to the transform branch.
                skipDecode = 0;
            }
        }
        strings = values;
        logTag = tagValue;
    }

    /**
     * Full URL prefixes compared with startsWith; the constructor computes all three once from the
     * same caller prefix.
     */
    final String successPrefix;
    final String cancelPrefix;
    final String errorPrefix;
    /**
     * Log tag for decoding and parsing errors, taken from the static initializer's first pass.
     */
    private static final String logTag;

    /**
     * A null prefix falls back to the default in formatUrl, so the three prefixes differ only in
     * their suffix.
     */
    RedirectUrlHandler(String prefix) {
        this.successPrefix = RedirectUrlHandler.formatUrl(prefix, strings[11]);
        this.cancelPrefix = RedirectUrlHandler.formatUrl(prefix, strings[10]);
        this.errorPrefix = RedirectUrlHandler.formatUrl(prefix, strings[12]);
    }

    /**
     * Parses the query part of a full URL into a map of decoded key-value pairs.
     */
    private static Map<String, String> parseQuery(String query) {
        int i = 0;
        int flag = PaymentItem.controlFlag;
        Map<String, String> hashMap;
        try {
            hashMap = new HashMap<>();
            // The raw, still-encoded query is split before decoding, so an encoded & or = inside a
            // value cannot split a pair.
            String rawQuery = new URI(query).getRawQuery();
            // A URL without a query returns an empty map.
            if (rawQuery != null) {
                String[] pairs = rawQuery.split("&");
                int count = pairs.length;
                do {
                    // Returns once every pair has been visited.
                    if (i >= count) {
                        return hashMap;
                    }
                    String pair = pairs[i];
                    // Splits at the first =, so a=b=c maps a to b=c, and a pair with no = (such as
                    // c) is skipped. Example: ?a=1&b=x%20y&c gives {a=1, b=x y}.
                    int separator = pair.indexOf("=");
                    if (separator != -1) {
                        String key = RedirectUrlHandler.decodeParam(pair.substring(0, separator), strings[23]);
                        // For duplicate keys the last value wins, because HashMap.put replaces the
                        // earlier one; the second argument only appears in the log message if
                        // decoding fails.
                        hashMap.put(key, RedirectUrlHandler.decodeParam(pair.substring(separator + 1), strings[22] + key + ""));
                    }
                    i++;
                } while (flag == 0);
            }
        }
        catch (URISyntaxException uriSyntaxException) {
            // A URL that the URI parser rejects yields an empty map instead of an exception.
            hashMap = new HashMap<>();
        }
        return hashMap;
    }

    private boolean isCancelUrl(String url) {
        return url.startsWith(this.cancelPrefix);
    }

    /**
     * Checks the prefixes in the order success, cancel, error. With PaymentItem.controlFlag zero,
     * each matched branch returns, and an unmatched URL reaches the ApiException at the end.
     */
    public void handleUrl(String url, UrlResultListener listener) {
        Integer expiryMonth = null;
        // Read once, so every return check below uses the same value.
        int flag = PaymentItem.controlFlag;
        if (this.isSuccessUrl(url)) {
            Map<String, String> map = RedirectUrlHandler.parseQuery(url);
            String type = map.get(strings[4]);
            String reference = map.get(strings[8]);
            String value = map.get(strings[9]);
            String detail = map.get(strings[7]);
            String yearText = map.get(strings[5]);
            // Year text is offset by 2000, so 25 becomes 2025. Non-numeric year or month text
            // throws NumberFormatException to the caller.
            Integer expiryYear = yearText != null ? Integer.valueOf(Integer.parseInt(yearText) + 2000) : null;
            String monthText = map.get(strings[2]);
            if (monthText != null) {
                expiryMonth = Integer.parseInt(monthText);
            }
            // The label is the start part, then a space and the end part when present. A and B
            // give "A B", only B gives " B", and neither gives an empty string.
            String label = "";
            String labelStart = map.get(strings[3]);
            if (labelStart != null) {
                label = "" + labelStart;
            }
            String labelEnd = map.get(strings[6]);
            // The listener also receives the whole parsed map, so it can read parameters not
            // extracted here.
            listener.onPaymentResult(reference, type, value, detail, expiryYear, expiryMonth, labelEnd != null ? label + " " + labelEnd : label, map);
            if (flag == 0) {
                return;
            }
        }
        if (this.isCancelUrl(url)) {
            listener.onCancel();
            if (flag == 0) {
                return;
            }
        }
        if (this.isErrorUrl(url)) {
            Map<String, String> map = RedirectUrlHandler.parseQuery(url);
            String type = map.get(strings[4]);
            String codeText = map.get(strings[16]);
            int code;
            // Missing or non-numeric code text becomes -1; non-numeric text is also logged.
            if (codeText != null) {
                try {
                    code = Integer.parseInt(codeText);
                }
                catch (NumberFormatException numberFormatException) {
                    Log.e(logTag, strings[18] + codeText);
                    code = -1;
                }
            } else {
                code = -1;
            }
            String errorMessage = map.get(strings[14]);
            String errorDetail = map.get(strings[13]);
            PaymentItem accountType = PaymentItem.fromValue(type);
            ClientException clientException;
            // When message and detail are both empty or null, a fixed message is used. Otherwise
            // they are joined by the separator, and a null part appears as the text null.
            if (TextUtils.isEmpty(errorMessage) && TextUtils.isEmpty(errorDetail)) {
                clientException = new ClientException(strings[17], code, accountType);
            } else {
                clientException = new ClientException(errorMessage + strings[15] + errorDetail, code, accountType);
                // A non-zero PaymentItem.controlFlag replaces the joined text with the fixed
                // message.
                if (PaymentItem.controlFlag != 0) {
                    clientException = new ClientException(strings[17], code, accountType);
                }
            }
            // Passes the same reference parameter that onPaymentResult receives on success.
            listener.onError(clientException, map, map.get(strings[8]));
            if (flag == 0) {
                return;
            }
        }
        // Reached only when no prefix matched, or after a matched branch when controlFlag is
        // non-zero.
        throw new ApiException(strings[19]);
    }

    /**
     * True when any of the three prefixes starts the URL, which lets callers avoid the
     * ApiException from handleUrl. A null url throws NullPointerException from startsWith.
     */
    public boolean isResultUrl(String url) {
        boolean matches = this.isSuccessUrl(url);
        if (!matches) {
            matches = this.isErrorUrl(url);
            if (!matches && !this.isCancelUrl(url)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Builds a full prefix by applying the format pattern in strings[0] to the prefix and a
     * suffix; a null prefix is replaced by the default in strings[1].
     */
    private static String formatUrl(String prefix, String suffix) {
        if (prefix == null) {
            prefix = strings[1];
        }
        return String.format(strings[0], prefix, suffix);
    }

    private boolean isErrorUrl(String url) {
        return url.startsWith(this.errorPrefix);
    }

    /**
     * Percent-decodes using the charset named in strings[21], so + becomes a space. If that
     * charset is unsupported, the error is logged with the parameter name and the raw value is
     * returned. Malformed escapes such as a lone % raise IllegalArgumentException from URLDecoder,
     * which is not caught here.
     */
    private static String decodeParam(String value, String paramName) {
        try {
            value = URLDecoder.decode(value, strings[21]);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            Log.e(logTag, strings[20] + paramName + strings[15] + value);
        }
        return value;
    }

    private boolean isSuccessUrl(String url) {
        return url.startsWith(this.successPrefix);
    }
}
