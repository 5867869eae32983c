/*
 * Immutable holder for a response body; ErrorTask and ResultTask store it as the session token.
 */
package ch.api.client;

final class ResponseHolder {
    final String body;

    ResponseHolder(String body) {
        this.body = body;
    }
}
