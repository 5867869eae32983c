package com.albedor.android.girders.core.network.http.exception;

/**
 * Exception wrapping the root cause of a failed HTTP request.
 */
public final class HttpRequestException extends HttpException {
    /**
     * Create a new instance.
     * @param throwable The root cause which is recorded to be wrapped in this exception.
     */
    public HttpRequestException(final Throwable throwable) {
        // The message comes from the cause, as HttpException(Throwable) does.
        super(throwable);
    }
}
