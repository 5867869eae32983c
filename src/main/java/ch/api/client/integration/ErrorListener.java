package ch.api.client.integration;

/**
 * Receives the outcome of a Samsung Pay payment: its payload, or an error code.
 */
public interface ErrorListener {
    void onResult(String payload);

    /**
     * proceed hands this listener to onStatus for a process limited to Samsung Pay.
     */
    void onError(int code);
}
