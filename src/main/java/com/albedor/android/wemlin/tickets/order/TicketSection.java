package com.albedor.android.wemlin.tickets.order;

import com.albedor.android.wemlin.tickets.model.ticket.Tickets;

import java.io.Serializable;
import java.util.List;

/**
 * A section of the order configuration screen. A section
 * has a title, a list of tickets, a button style and
 * a maximum number of buttons.
 */
public class TicketSection extends Tickets<OrderTicket> implements Serializable {
    private final String title;
    private final ButtonStyle style;

    /**
     * The maximum number of buttons that can be displayed in subsection.
     */
    private final int maxNumberOfButtons;

    /**
     * The max-button limit is stored as given, with no check for zero or negative values.
     */
    public TicketSection(String title, List<OrderTicket> tickets, ButtonStyle style, int maxNumberOfButtons) {
        super(tickets);
        this.title = title;
        this.style = style;
        this.maxNumberOfButtons = maxNumberOfButtons;
    }

    public String getTitle() {
        return title;
    }

    public ButtonStyle getStyle() {
        return style;
    }

    @Override
    public String toString() {
        // Title, style and button limit are left out of this text.
        return "TicketSection{" + super.toString() + "}";
    }

    public int getMaxNumberOfButtons() {
        return maxNumberOfButtons;
    }
}
