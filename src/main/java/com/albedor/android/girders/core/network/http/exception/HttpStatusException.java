package com.albedor.android.girders.core.network.http.exception;

/**
 * Exception carrying a HTTP error status code.
 */
public final class HttpStatusException extends HttpException {
    /**
     * Fixed at construction. It is also embedded in the message text.
     */
    private final int statusCode;

    /**
     * Create a new {@link HttpException} with a message which contains the original status code.
     * @param message The exception message.
     * @param statusCode The HTTP status code.
     */
    public HttpStatusException(final String message, final int statusCode) {
        // A null message is written out as the text "null", so the code always shows up. For
        // example, 404 with "Not Found" gives "HTTP error with code 404 appeared: Not Found".
        super("HTTP error with code " + statusCode + " appeared: " + ((message == null) ? "null" : message));
        this.statusCode = statusCode;
    }
}
