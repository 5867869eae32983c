package ch.melrivel.integration;

/**
 * Made for a ready-to-pay request; it keeps nothing and tells the payload nothing.
 */
final class ResultHandler {
    /**
     * Neither argument is stored or used.
     */
    ResultHandler(Session request, Payload payload) {
    }
}
