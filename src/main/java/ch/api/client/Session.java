package ch.api.client;

import java.util.List;
import java.util.Map;

/**
 * A payment page request: its url and its form parameters.
 */
final class Session {
    final String url;
    final Map<String, List<String>> params;
    final String charset;

    /**
     * proceed encodes params in charset and sends them to url.
     */
    Session(String url, Map<String, List<String>> params, String charset) {
        this.url = url;
        this.params = params;
        this.charset = charset;
    }
}
