package ch.api.client;

/**
 * The payment methods, each with the id the payment server and the stored aliases use.
 */
public enum PaymentItem {
    VISA("VIS", "Visa"),
    MASTER_CARD("ECA", "Mastercard"),
    AMEX("AMX", "American Express"),
    POST_FINANCE("PFC", "PostFinance Card"),
    POST_FINANCE_E("PEF", "PostFinance E-Finance"),
    MY_ONE("MYO", "MyOne"),
    EASY_PAY("ESY", "Easypay"),
    MELRIVEL("MEL", "Melrivel"),
    GOOGLE_PAY("PAY", "Google Pay"),
    SAMSUNG_PAY("SAM", "Samsung Pay"),
    PERSONAL("PERSONAL", "PERSONAL"),
    TEST("TEST", "TEST"),
    BUSINESS("BUSINESS", "BUSINESS"),
    INVOICE("INVOICE", "INVOICE"),
    SIGNED("SIGNED", "SIGNED");

    /** The wallet payment runs through Google Pay. */
    public static final PaymentItem WALLET = GOOGLE_PAY;
    /** The app switch runs through the Melrivel app. */
    public static final PaymentItem APP_SWITCH = MELRIVEL;

    /**
     * These are static and mutable, so every part of the app shares them.
     */
    public static int flag;
    public static int controlFlag;
    public static int guard;
    public static int buildMode;

    public final String id;
    public final String displayName;

    /**
     * The server and the stored aliases use id. The encoders send it as the method field, e.g.
     * "VIS" for VISA.
     */
    PaymentItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** Returns the method with the given id, or null when no method has it. */
    public static PaymentItem fromValue(String value) {
        // The match is case-sensitive. A null or unknown value gives null, since equals(null) is
        // false.
        for (PaymentItem item : values()) {
            if (item.id.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
