/*
 * Mutable holder for a single request body string.
 */
package ch.api.client;

final class RequestHolder {
    String body;

    RequestHolder(String body) {
        this.body = body;
    }
}
