/*
 * Wraps the login answer body that RequestEncoder.parseLoginResponse stores unchanged.
 */
package ch.api.client;

final class Response {
    final String body;

    Response(String body) {
        this.body = body;
    }
}
