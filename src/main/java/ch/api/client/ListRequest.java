/*
 * Carries a request id; RequestEncoder.encodeListRequest sends only that id.
 */
package ch.api.client;

final class ListRequest extends BaseRequest {
    ListRequest(String requestId) {
        super(requestId);
    }
}
