package ch.melrivel.payment.sdk;

/**
 * A payment app the Melrivel app switch can open.
 */
public final class PaymentApp {
    private final String name;

    /**
     * The name is kept as given; null is not rejected.
     */
    public PaymentApp(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
