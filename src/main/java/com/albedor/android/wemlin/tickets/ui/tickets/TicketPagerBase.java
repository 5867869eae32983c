/*
 * Base for the ticket pagers, which keep no adapter state across saves, so pages are always
 * rebuilt through getItem.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class TicketPagerBase extends FragmentStatePagerAdapter {

    public TicketPagerBase(final FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }


    @Override
    public Parcelable saveState() {
        // Null means nothing about the pages is stored when the pager saves its state.
        return null;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        // do nothing
    }
}
