/*
 * Extends a masked stored card with its expiry year, expiry month and cardholder name. The type,
 * alias and masked number go to the superclass, and the other values are kept unchecked and
 * unchanged.
 */
package com.albedor.android.wemlin.tickets.cards.stored;

/**
 * a stored card with number, expiry and holder
 */
public class AliasPaymentMethodRecord extends MaskedStoredCard {

    private final int expiryYear;
    private final int expiryMonth;
    private final String cardHolder;

    /**
     * No range is enforced here, so a two-digit or four-digit year and any month number are stored
     * exactly as given.
     */
    public AliasPaymentMethodRecord(final String type, final String alias, final String maskedCardNumber,
                                    final int expiryYear, final int expiryMonth, final String cardHolder) {
        super(type, alias, maskedCardNumber);
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
        this.cardHolder = cardHolder;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public String getCardHolder() {
        return cardHolder;
    }
}
