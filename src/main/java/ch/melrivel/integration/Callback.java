package ch.melrivel.integration;

/**
 * Attaches the payment page's script interface. The web view has none in this library
 * (WebPane.jsInterface stays null), so there is nothing to attach.
 */
final class Callback {
    private Callback() {
    }

    /**
     * Does nothing with the given value, null included; the web view is left unchanged.
     */
    static void attach(Object jsInterface) {
    }
}
