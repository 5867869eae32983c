package com.albedor.android.girders.core.network.http.exception;

/**
 * General checked HTTP exception.
 */
public final class HttpGeneralException extends Exception {
    /**
     * Wrapper exception with root cause.
     * @param e The root cause.
     */
    public HttpGeneralException(Throwable e) {
        // Not a subtype of HttpException, so a catch for HttpException does not catch this.
        super(e);
    }

    /**
     * Exception which wraps the message.
     * @param message The message.
     */
    public HttpGeneralException(String message) {
        super(message);
    }
}
