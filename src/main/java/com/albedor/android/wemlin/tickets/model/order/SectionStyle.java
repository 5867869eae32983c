package com.albedor.android.wemlin.tickets.model.order;

/**
 * Contains the list of styles supported for the Ticket sections displayed to the user
 *
 */
public final class SectionStyle {

    /**
     * Holds only constants and is not meant to be instantiated.
     */
    protected SectionStyle() {
    }

    /**
     * Style used to render the section as a list
     */
    public static final int STYLE_LIST = 1;

    /**
     * Style used to render the section as a grid
     */
    public static final int STYLE_GRID = 2;

    /**
     * List of all supported styles.
     */
    private static final int styles[] = { STYLE_LIST, STYLE_GRID };
}
