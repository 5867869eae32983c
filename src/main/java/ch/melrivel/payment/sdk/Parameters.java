package ch.melrivel.payment.sdk;

/**
 * Receives the outcome of a Melrivel app switch.
 */
public interface Parameters {
    /**
     * Gets one of the MelrivelPayResult values, success or a failure.
     */
    void onResult(MelrivelPayResult result);
}
