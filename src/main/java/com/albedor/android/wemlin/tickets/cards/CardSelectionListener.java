package com.albedor.android.wemlin.tickets.cards;

import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;

/**
 * reports selected card
 */
public interface CardSelectionListener {

    /**
     * called, when cancel was pressed
     */
    void onCancel();

    /**
     * called, when user selected a card.
     *
     * @param type selected card type
     * @param card selected card info
     */
    void onCardSelected(String type, CardBase card);

    /**
     * Reports a change in whether the named pay button should be enabled, separate from an actual
     * selection.
     */
    void onCardToggled(String payButtonName, boolean enable);
}
