/*
 * Wraps a body string that RequestEncoder.parsePayloadResponse stores unchanged.
 */
package ch.api.client;

final class PayloadResponse {
    final String body;

    PayloadResponse(String body) {
        this.body = body;
    }
}
