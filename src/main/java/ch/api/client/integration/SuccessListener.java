package ch.api.client.integration;

/**
 * Receives the outcome of a Google Pay payment: its payload, or an error code.
 */
public interface SuccessListener {
    /**
     * proceed hands this listener to onResult for a process limited to Google Pay.
     */
    void onResult(String payload);

    void onError(int code);
}
