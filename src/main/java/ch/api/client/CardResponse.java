package ch.api.client;

/**
 * A PostFinance card alias with its masked card number.
 */
public final class CardResponse extends BaseResult {
    public final String maskedCardNumber;

    /**
     * The type is always POST_FINANCE, whatever alias is given.
     */
    public CardResponse(String alias, String maskedCardNumber) {
        super(PaymentItem.POST_FINANCE, alias);
        this.maskedCardNumber = maskedCardNumber;
    }
}
