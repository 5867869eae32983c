package ch.melrivel.integration;

/**
 * Waits for Google Pay's answer to a ready-to-pay request and tells the payload.
 */
final class ResultHandler {
    final Session request;
    final Payload payload;

    ResultHandler(Session request, Payload payload) {
        this.request = request;
        this.payload = payload;
    }
}
