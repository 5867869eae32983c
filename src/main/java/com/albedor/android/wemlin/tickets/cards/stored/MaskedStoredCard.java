/*
 * Stored card that also keeps a masked number, readable through a getter, beside the type and
 * alias held by StoredCard.
 */
package com.albedor.android.wemlin.tickets.cards.stored;

/**
 * a stored card with number
 */
public class MaskedStoredCard extends StoredCard {

    private final String maskedCardNumber;

    public MaskedStoredCard(final String type, final String alias, final String maskedCardNumber) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }
}
