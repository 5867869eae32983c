package ch.api.client;

/**
 * The payment server could not be reached.
 */
public class NetworkException extends ApiException {
    /**
     * fetchPageFor reports this through reportFailure instead of ending the process.
     */
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
