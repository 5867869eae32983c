/*
 * Parsed server reply holding a session identifier, a status string and extra string parameters;
 * RefreshTask consumes it.
 */
package ch.api.client;

import java.util.Map;

final class ParsedResponse {
    final Map<String, String> params;
    String status;
    String sessionId;

    ParsedResponse(String sessionId, String status, Map<String, String> params) {
        this.sessionId = sessionId;
        this.status = status;
        this.params = params;
    }
}
