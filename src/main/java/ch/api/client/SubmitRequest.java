/*
 * Request carrying payment details. The constructor sets only the id, source and listener, leaving
 * amount, currency, merchantRef and token null.
 */
package ch.api.client;

final class SubmitRequest
extends BaseRequest {
    String amount;
    String currency;
    RequestParams source;
    String merchantRef;
    BaseResult listener;
    String token;

    SubmitRequest(String requestId, RequestParams source, BaseResult listener) {
        super(requestId);
        this.source = source;
        this.listener = listener;
    }
}
