package com.albedor.android.wemlin.tickets.model.order;

import com.albedor.android.wemlin.tickets.model2.TicketList;
import java.io.Serializable;
import java.util.List;

/**
 * A titled section of purchasable tickets.
 */
public final class TicketSection extends TicketList<Ticket> implements Serializable {
    /**
     * Stored as given and may be null.
     */
    public final String title;

    /**
     * Maximum number of ticket buttons for this section.
     */
    public final int maxNumberOfButtons;
    /**
     * One of the SectionStyle constants, for example STYLE_LIST or STYLE_GRID; the value is stored
     * without a range check.
     */
    public final int style;

    /**
     * @param title  section title
     * @param tickets list of purchasable tickets
     * @param style The style of this section, as defined
     *              in {@link SectionStyle}
     * @param maxNumberOfButtons maximum number of buttons to display tickets in.
     */
    public TicketSection(String title, List<Ticket> tickets, int style, int maxNumberOfButtons) {
        super(tickets);
        this.title = title;
        this.style = style;
        this.maxNumberOfButtons = maxNumberOfButtons;
    }

    @Override
    public final String toString() {
        return "TicketSection{" + super.toString() + "}";
    }
}
