package com.albedor.android.girders.core.network.http.message;

/**
 * Factory for bound response implementations.
 */
public final class ResponseFactory {
    /**
     * Factory method to create a bound response.
     * @param sourceRequestId The source request id.
     * @param response The response to bind.
     * @return The wrapped response or null if response param is null.
     */
    public static HttpResponse2 wrap(final String sourceRequestId, final HttpResponse2 response) {
        // Null passes through unwrapped. Any other response gets a new wrapper, even one that is
        // already bound, so wrappers can nest.
        return (response != null) ? new RequestBoundResponse(sourceRequestId, response) : null;
    }
}
