package com.albedor.android.wemlin.tickets.cards.detailed;

import com.albedor.android.wemlin.tickets.serialization.Versioned;

/**
 * Holds expiry and holder on top of the base card; its version is final and fixed at 1.
 */
public class FullCard extends CardBase implements Versioned {

    //the cards masked number
    public final String maskedCardNumber;
    //the expiry year
    public final int expiryYear;
    //the expiry month
    public final int expiryMonth;
    //the name of the cards holder
    public final String cardHolder;

    //creates an instance of this card
    public FullCard(final String type, final String alias, final String maskedCardNumber, final int expiryDateYear, final int expiryDateMonth,
                    final String cardHolder) {
        // Year and month are stored as given with no range check, so month 13 or a two-digit year
        // pass through unchanged.
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
        this.expiryYear = expiryDateYear;
        this.expiryMonth = expiryDateMonth;
        this.cardHolder = cardHolder;
    }

    @Override
    public final int getVersion() {
        return 1;
    }
}
