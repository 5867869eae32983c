package com.albedor.android.wemlin.tickets.cards.detailed;

import com.albedor.android.wemlin.tickets.serialization.Versioned;

import java.io.Serializable;

/**
 * Versioned reports version 1 so serialized cards can be told apart from later layouts; change it
 * when fields change.
 */
public class CardBase implements Versioned, Serializable {
    //the cards payment service type
    public final String type;
    // the alias of the card
    public final String alias;

    public CardBase(final String type, final String alias) {
        this.type = type;
        this.alias = alias;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
