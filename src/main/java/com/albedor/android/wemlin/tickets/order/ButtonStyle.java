package com.albedor.android.wemlin.tickets.order;

/**
 * Style of button in ticket ordering screen button section.
 */
public enum ButtonStyle {
    /**
     * Selects the button layout for a TicketSection.
     */
    SMALL_BUTTONS, ONE_BUTTON_PER_ROW 
}
