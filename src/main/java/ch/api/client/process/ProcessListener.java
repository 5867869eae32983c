package ch.api.client.process;

/**
 * Told when the payment process changes state.
 */
public interface ProcessListener {
    /**
     * Called on every state change; the state is read from process.controller.
     */
    void onStateChanged(PaymentProcess process);
}
