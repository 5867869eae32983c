/*
 * Carries a body string that RequestEncoder.encodeHandle sends as a form value.
 */
package ch.api.client;

final class Handle {
    final String body;

    Handle(String body) {
        this.body = body;
    }
}
