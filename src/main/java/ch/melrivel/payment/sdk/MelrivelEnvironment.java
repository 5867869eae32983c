package ch.melrivel.payment.sdk;

/**
 * The Melrivel environment the app switch goes to.
 */
public enum MelrivelEnvironment {
    /**
     * The only environment; getValue returns the string given here.
     */
    PROD("prod");

    private final String value;

    MelrivelEnvironment(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
