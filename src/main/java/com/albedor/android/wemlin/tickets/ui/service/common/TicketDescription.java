package com.albedor.android.wemlin.tickets.ui.service.common;

/**
 * The Class TicketDescription is used to describe the lines of a ticket view.
 */
public final class TicketDescription {

    /** The bottom line string. */
    final CharSequence lineBottom;

    /** The top line string. */
    public final CharSequence lineTop;

    /**
     * Instantiates a new TicketDescription.
     *
     * @param lineTop
     *            The first line string.
     * @param lineBottom
     *            The second line string.
     */
    public TicketDescription(CharSequence lineTop, CharSequence lineBottom) {
        // Either line may be null. ZoneTicketDescriber passes null as the bottom line for zone and
        // day pass tickets.
        this.lineBottom = lineBottom;
        this.lineTop = lineTop;
    }
}
