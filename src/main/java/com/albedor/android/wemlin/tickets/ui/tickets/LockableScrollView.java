package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the tickets screen (fragment_tickets). Nothing locks its scrolling today, so it
 * scrolls as any scroll view does.
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }

    /**
     * This is the constructor that layout inflation calls when the view is declared in XML.
     */
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
