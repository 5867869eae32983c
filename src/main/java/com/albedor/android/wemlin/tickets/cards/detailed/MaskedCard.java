/*
 * Card detail that adds a masked card number to the type and alias kept by CardBase, and reports
 * serialization version 1.
 */
package com.albedor.android.wemlin.tickets.cards.detailed;

import com.albedor.android.wemlin.tickets.serialization.Versioned;

public class MaskedCard extends CardBase implements Versioned {

    //the cards masked number
    public final String maskedCardNumber;

    public MaskedCard(String type, String alias, String maskedCardNumber) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
    }

    /**
     * Final, so subclasses cannot change the version.
     */
    @Override
    public final int getVersion() {
        return 1;
    }

}
