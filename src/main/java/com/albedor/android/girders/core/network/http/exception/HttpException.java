package com.albedor.android.girders.core.network.http.exception;

/**
 * Common checked base for the HTTP exceptions. A subclass passes on either a message or a cause.
 */
public abstract class HttpException extends Exception {
    /**
     * Create a new instance.
     * @param detailMessage The exception message.
     */
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create a new instance.
     * @param throwable The root cause which is recorded to be wrapped in this exception.
     */
    public HttpException(Throwable throwable) {
        // Exception sets the message to the cause's toString(), or to null when the cause is null.
        super(throwable);
    }
}
