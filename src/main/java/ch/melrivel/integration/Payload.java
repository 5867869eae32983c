package ch.melrivel.integration;

/**
 * Told whether a wallet (Google Pay, Samsung Pay) can pay on this device.
 */
public interface Payload {
    void onAvailable();

    /**
     * Also reported when the status query itself fails.
     */
    void onUnavailable();
}
