/*
 * Feeds a ViewPager one TicketFragment per purchased ticket, in list order.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;

import java.util.List;

public final class TicketPagerAdapter extends TicketPagerBase {

    /**
     * The list is kept as passed, not copied; an empty list gives no pages.
     */
    private List<PurchasedTicketBase> tickets;

    public TicketPagerAdapter(final FragmentManager fm, final List<PurchasedTicketBase> tickets) {
        super(fm);
        this.tickets = tickets;
    }

    @Override
    public final Fragment getItem(final int position) {
        // Builds a new fragment each time the pager asks for a position.
        return TicketFragment.newInstance(tickets.get(position));
    }

    @Override
    public final int getCount() {
        return tickets.size();
    }

}
