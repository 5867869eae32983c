package com.albedor.android.girders.core.network.http.exception;

/**
 * Wraps a throwable as an {@link HttpException}.
 */
public final class HttpWrappedException extends HttpException {
    /**
     * The throwable becomes the cause. Exception then derives the message from the cause's
     * toString(), or null for a null cause.
     */
    public HttpWrappedException(final Throwable wrappedException) {
        super(wrappedException);
    }
}
