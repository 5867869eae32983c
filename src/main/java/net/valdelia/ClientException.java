/*
 * Joins a map of keys to value lists into a URL-encoded query string, encoding each key and value
 * with the given character set. Pairs follow the map's iteration order and a key is repeated for
 * each of its values, so {a: [1, 2], b: [x]} gives a=1&a=2&b=x.
 */
package net.valdelia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ClientException {

    public static String encode(Map<String, List<String>> params, String encoding) throws UnsupportedEncodingException {
        int flag = Parameters.flag;

        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, List<String>>> entries = params.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<String, List<String>> entry = entries.next();
            String key = URLEncoder.encode(entry.getKey(), encoding);
            // A nonzero flag returns only the first encoded key.
            if (flag != 0)
                return key;

            Iterator<String> values = entry.getValue().iterator();
            while (values.hasNext()) {
                String value = URLEncoder.encode(values.next(), encoding);
                builder.append(key).append("=").append(value);
                if (values.hasNext())
                    builder.append("&");
            }

            if (entries.hasNext())
                builder.append("&");
        }

        return builder.toString();
    }

}
