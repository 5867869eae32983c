/*
 * Shows one purchased ticket as a pager page. newInstance stores the ticket in the arguments,
 * onCreate reads it back, and onCreateView has the application's ticket view service build the
 * view. For a CardFlipView, onPause records the shown side and onResume turns a rebuilt view back
 * to its rear side.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.Ticket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;
import com.google.common.base.Preconditions;

public final class TicketFragment extends Fragment {

    View rootView;

    private PurchasedTicketBase ticket;
    /**
     * True from onCreateView until a card view pauses, so onResume restores the side only for a
     * freshly built view.
     */
    private boolean viewReady = false;
    private boolean flipped = false;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key matches newInstance, and the stored object must be a PurchasedTicketBase for
        // this cast to hold.
        ticket = (PurchasedTicketBase) getArguments().get("ticketArgument");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = TicketsApplication.getInstance2().getTicketViewService().createTicketView(inflater, ticket);
        viewReady = true;
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (rootView instanceof CardFlipView) {
            viewReady = false;
            // remember whether the card shows its rear side
            flipped = ((CardFlipView) rootView).flipped;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        /*
         * If the card was flipped before its view was recreated, show the rear side again.
         */
        if (flipped && viewReady && rootView instanceof CardFlipView) {
            // Example: paused while flipped, then the view is rebuilt with its own flag false, so
            // old is FRONT and showNext runs once.
            CardFlipView.Side old = ((CardFlipView) rootView).flipped ? CardFlipView.Side.REAR : CardFlipView.Side.FRONT;
            if (!old.equals(CardFlipView.Side.REAR)) {
                ((CardFlipView) rootView).showNext();
            }
        }
    }

    public static TicketFragment newInstance(final Ticket t) {
        // A null ticket throws a NullPointerException here, before any fragment is made.
        Preconditions.checkNotNull(t);
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        args.putSerializable("ticketArgument", t);
        fragment.setArguments(args);
        return fragment;
    }

}
