/*
 * Serializable holder of a card's type and alias for persistence; both are set once in the
 * constructor and are exposed only through getters.
 */
package com.albedor.android.wemlin.tickets.cards.stored;

import java.io.Serializable;

/**
 * a stored card for persistence
 */
public class StoredCard implements Serializable {

    private final String type;
    private final String alias;

    public StoredCard(final String type, final String alias) {
        this.type = type;
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }
}
