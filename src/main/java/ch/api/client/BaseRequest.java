/*
 * Shared base for requests; stores the identifier that subclass constructors pass in.
 */
package ch.api.client;

abstract class BaseRequest {
    String requestId;

    BaseRequest(String requestId) {
        this.requestId = requestId;
    }
}
