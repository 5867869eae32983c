package ch.api.client;

/**
 * A payment refused or failed, with the server's error code and the method it happened with.
 */
public class ClientException extends Exception {
    public final int code;
    public final PaymentItem type;

    /**
     * Carries the server's error code and the method beside the message.
     */
    public ClientException(String message, int code, PaymentItem type) {
        super(message);
        this.code = code;
        this.type = type;
    }
}
