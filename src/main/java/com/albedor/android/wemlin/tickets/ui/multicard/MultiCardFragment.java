package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.multicard.MultiCardTicketStore;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.swisspass.SwissPass;
import com.albedor.android.wemlin.tickets.ui.base.MainActivity2;
import com.albedor.android.wemlin.tickets.ui.base.PurchasePullingFragment;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The multi-ride cards: each card with its rides and a button that activates the next ride from
 * the start station. An activated ride is a ticket, so the tickets section then opens on the card.
 */
public class MultiCardFragment extends PurchasePullingFragment {

    private String mfkCode;
    private LinearLayout cardsHolder;
    private ScrollView scrollView;

    public static MultiCardFragment newInstance() {
        return newInstance(null, null, new MultiCardFragment());
    }

    public static MultiCardFragment newInstanceForOrder(String orderId) {
        return newInstance(orderId, null, new MultiCardFragment());
    }

    /**
     * Scrolls to the card with this code once the cards are shown.
     */
    public static MultiCardFragment newInstanceForMfk(String mfkCode) {
        MultiCardFragment fragment = newInstance(null, null, new MultiCardFragment());
        fragment.mfkCode = mfkCode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multicard, container, false);
        cardsHolder = (LinearLayout) rootView.findViewById(R.id.multicardsHolder);
        scrollView = (ScrollView) rootView.findViewById(R.id.multicardScrollView);
        TicketsApplication.getInstance2().getStartStationManager().bindStartStationButtons(this, rootView, true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the station pickers of the start station block
        if ((requestCode == 345 || requestCode == 589) && resultCode == FragmentActivity.RESULT_OK) {
            TicketsApplication.getInstance2().getStartStationManager().onStationSelected(this, data, null);
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        super.onPurchasesUpdated(purchases);
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<MultiCardTicket> cards = MultiCardTicketStore.filterMultiCardTickets(purchases);
        setProgressVisible(false);
        if (cards.isEmpty()) {
            setNoTicketsText(R.string.no_mfks_available);
            showNoTicketsView(true);
            scrollView.setVisibility(View.GONE);
            return;
        }
        showProgressDialog(false);
        showNoTicketsView(false);
        scrollView.setVisibility(View.VISIBLE);
        cardsHolder.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        // each card at the size the tickets section shows a multi-ride card (TicketCardFlipView)
        TileSizer sizer = TicketsApplication.getInstance2().getTileSizer();
        int margin = sizer.getContentWidth() / 20;
        View scrollTarget = null;
        for (final MultiCardTicket card : cards) {
            View cardView = TicketsApplication.getInstance2().getTicketViewService().createMultiCardView(inflater, card, true);
            cardView.findViewById(R.id.multicard_button_holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActivateClicked(card);
                }
            });
            LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(sizer.getThreeQuarterWidth(), sizer.getTileHeight());
            cardLayout.setMargins(margin, margin, margin, margin);
            cardLayout.gravity = Gravity.CENTER_HORIZONTAL;
            cardsHolder.addView(cardView, cardLayout);
            if (card.code2 != null && card.code2.equals(mfkCode)) {
                scrollTarget = cardView;
            }
        }
        if (scrollTarget != null) {
            final View target = scrollTarget;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, target.getTop());
                }
            });
        }
    }

    /**
     * With the activation confirmation setting on, the user confirms first.
     */
    private void onActivateClicked(final MultiCardTicket card) {
        if (TicketsApplication.getInstance2().getMultiCardTicketStore().isMfkConfirmed()) {
            MessageUtils.createDialog(getActivity(), getString(R.string.mfk_activate_confirmation_title),
                    getString(R.string.mfk_activate_confirmation_message), android.R.string.ok, R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activate(card);
                        }
                    }, null).show();
        } else {
            activate(card);
        }
    }

    /**
     * Activates the next ride of the card on the backend from the start station, stores the
     * purchases it answers with and opens the tickets section on the card.
     */
    private void activate(final MultiCardTicket card) {
        final TicketsApplication app = TicketsApplication.getInstance2();
        setProgressVisible(true);
        BackgroundExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
            @Override
            public PurchasesResponse call() throws Exception {
                StationInfo startStation = app.startStation;
                SwissPass swissPass = app.getSwissPassManager().getSwissPass();
                PurchasesResponse response = app.getTicketsRequestService().activateTicket(card.code2,
                        startStation != null ? startStation.id : null, swissPass != null ? swissPass.number : null);
                app.getPurchaseStorage().savePurchases(response.purchases);
                return response;
            }
        }).addCallback(new ActivityFutureCallback<PurchasesResponse>(getActivity()) {
            @Override
            public void handleResult(PurchasesResponse response) {
                setProgressVisible(false);
                MainActivity2 mainActivity = (MainActivity2) activity;
                mainActivity.pendingMulticardId = card.code2;
                mainActivity.onNavigationDrawerItemSelected(1);
            }

            @Override
            public void handleError(Throwable t) {
                setProgressVisible(false);
                ((MainActivity2) activity).showError(null, "Error activating the multi-ride card", t);
            }
        });
    }
}
