/*
 * Ties an existing response to the id of the request that produced it. Every overridden getter and
 * setter forwards to the wrapped response, so the fields this class inherits stay at their
 * defaults. ResponseFactory.wrap is the usual way to build one.
 */
package com.albedor.android.girders.core.network.http.message;

import java.util.Map;

/**
 * A {@link HttpResponse2} which can be bound to a request.
 */
public final class RequestBoundResponse extends HttpResponse2 {
    /**
     * Id of the source request, set only in the constructor.
     */
    private String requestId;
    /**
     * The bound response representation.
     */
    public HttpResponse2 response;

    /**
     * Bind the response to the source request.
     * @param sourceRequestId The request's id.
     * @param response The wrapped response.
     */
    public RequestBoundResponse(final String sourceRequestId, final HttpResponse2 response) {
        requestId = sourceRequestId;
        // A null response is not checked here, and every forwarding method would then throw
        // NullPointerException. This is why ResponseFactory.wrap returns null instead of wrapping
        // null.
        this.response = response;
    }

    @Override
    public Object getResponseObject() {
        return response.getResponseObject();
    }

    @Override
    public void setResponseObject(final Object responseObject) {
        response.setResponseObject(responseObject);
    }

    @Override
    public void setContentType(final String contentType) {
        response.setContentType(contentType);
    }

    @Override
    public byte[] getResponseData() {
        return response.getResponseData();
    }

    @Override
    public void setResponseData(final byte[] responseData) {
        response.setResponseData(responseData);
    }

    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @Override
    public void setStatusCode(final int statusCode) {
        response.setStatusCode(statusCode);
    }

    @Override
    public String getReasonPhrase() {
        return response.getReasonPhrase();
    }

    @Override
    public void setReasonPhrase(final String reasonPhrase) {
        response.setReasonPhrase(reasonPhrase);
    }

    /**
     * Only the wrapped response's headers change, so the public headers field read on this wrapper
     * stays unset.
     */
    @Override
    public void setHeaders(final Map<String, String> headers) {
        response.setHeaders(headers);
    }
}
