package ch.api.client;

/**
 * A request to the payment server that could not be built or read.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as an encoding error, as the cause.
     */
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
