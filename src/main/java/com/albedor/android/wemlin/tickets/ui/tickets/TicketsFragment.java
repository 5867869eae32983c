/*
 * Shows the user's purchased tickets as swipeable pages, with a row of indicator dots, a live
 * clock, a short timer that counts from when the ticket became valid, and an animated bubbles
 * background whose colours follow the current ticket's status. Purchase lists arrive through
 * onPurchasesUpdated from the PurchasePullingFragment base. They are flattened into TicketRecord
 * entries, filtered to valid or expired ones and handed to a TicketPagerAdapter. Page selection
 * and every clock tick recompute the current ticket's status, recolour the background and may
 * refill multi-card rides. onResume fetches the background of the day on a BackgroundExecutor,
 * reading it from a FileCache when present, and applies it in a callback. onCreateView must run
 * first because it binds every view the later steps use.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.date.DateFormats;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.network.NetworkUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.FileCache;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketRecord;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.ServerTimeResponse;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.ui.base.PurchasePullingFragment;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.tickets.all.PurchaseListActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.BubblesBackgroundAnimator;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class TicketsFragment extends PurchasePullingFragment {

    /**
     * Tag used for every Log call in this fragment.
     */
    private static final String LOG_TAG = "TicketsFragment";

    private View rootView;

    /**
     * The view fields below are bound in onCreateView and stay null until it runs; onPause,
     * showNoTicketsView and onPurchasesUpdated use them without null checks.
     */
    private LinearLayout indicatorHolder;
    private ViewPager ticketsPager;
    private LinearLayout timerHolder;
    private Chronometer timerChronometer;
    private Chronometer clockChronometer;
    BubblesBackgroundView bubblesBackground;
    private Button allTicketsButton;
    private HorizontalScrollView indicatorScroll;
    private LockableScrollView scrollView;
    /**
     * Taken from the application; its center offset becomes the pager's negative page margin.
     */
    private final TileSizer tileSizer = TicketsApplication.getInstance2().getTileSizer();
    /**
     * Set only by createForMfk; once the adapter is set, the pager jumps to the MultiCardTicket
     * whose code2 equals this value.
     */
    private String mfkCode;
    /**
     * Last purchase list applied; an equal list with an adapter already in place skips the whole
     * rebuild.
     */
    private List<Purchase> purchases;
    /**
     * Status of the ticket handled last by page selection or a clock tick; compared with the new
     * status to decide whether multi-card rides must be refilled.
     */
    private TicketStatus validity = TicketStatus.VALID;
    /**
     * True lists VALID tickets and false lists EXPIRED ones; onResume switches it to false when
     * the base class holds a single purchase.
     */
    private boolean showValid = true;
    /**
     * Width of an indicator dot, measured in onPageSelected; -1 until the first page selection.
     */
    private int indicatorWidth = -1;
    /**
     * Horizontal scroll position the indicator strip is moved to when the selected dot is out of
     * view.
     */
    private int scrollTarget = 0;
    /**
     * False while the no-tickets view is shown; the background callback then skips loading the
     * animation.
     */
    boolean visible = true;
    /**
     * Server time from getActiveBackground in milliseconds, written on the worker thread; -1
     * counts as unknown and skips the ten-minute check.
     */
    long backgroundTimestamp = -1;
    /**
     * Reset on every resume and set by the background task; while true, valid tickets get the
     * invalid-clock colours instead of the valid ones.
     */
    boolean expiringSoon = false;

    /**
     * Filtered records in page order; index i matches pager page i and indicator child i.
     */
    List<TicketRecord> shownTickets;
    /**
     * Background details from the last successful fetch; cleared on pause and on fetch error, so a
     * stale background is not reused.
     */
    BackgroundDetailsResponse backgroundResponse;
    /**
     * Set by updateTimerBase for the current ticket and read by the timer tick listener to decide
     * whether the timer may show.
     */
    private boolean timerVisible = true;

    /**
     * Fragment with no order and no purchase, listing all of the user's valid tickets.
     */
    public static TicketsFragment createEmpty() {
        return create((String) null, null);
    }

    /**
     * Fragment scoped to one order ID; no purchase is passed.
     */
    public static TicketsFragment createForOrder(final String orderId) {
        return create(orderId, null);
    }

    /**
     * Fragment scoped to one purchase; onResume then lists that purchase's expired tickets instead
     * of valid ones.
     */
    public static TicketsFragment createForPurchase(final Purchase otherPurchase) {
        return create(null, otherPurchase);
    }

    /**
     * Constructs a new {@link TicketsFragment} given the parameters.
     *
     * @param orderId       the order ID.
     * @param otherPurchase a {@link Purchase}.
     * @return a {@link TicketsFragment}
     */
    private static TicketsFragment create(final String orderId, final Purchase otherPurchase) {
        // Argument setup is delegated to the base class newInstance with a fresh instance.
        TicketsFragment fragment = new TicketsFragment();
        return newInstance(orderId, otherPurchase, fragment);
    }


    /**
     * The code is kept in a plain field rather than in the arguments; onPurchasesUpdated uses it
     * to preselect the matching multi-card ticket.
     */
    public static TicketsFragment createForMfk(final String mfk) {
        TicketsFragment ticketsFragment = create(null, null);
        ticketsFragment.mfkCode = mfk;
        return newInstance(null, null, ticketsFragment);

    }

    @Override
    public void onResume() {
        // With a purchase present, the filter flips to expired tickets; the flag is set before
        // super.onResume runs.
        if (purchase != null) {
            showValid = false;
        }
        super.onResume();
        // Cleared so the previous resume's result does not linger; the background task below sets
        // it again.
        expiringSoon = false;
        // Returns the indicator strip to its start on every resume.
        if (indicatorScroll != null) {
            indicatorScroll.scrollTo(0, 0);
        }


        // Worker task: get the active background name and server time, work out expiringSoon, then
        // load the details from cache or from the network, writing them to cache on a miss.
        BackgroundExecutor.getInstance().submit(new Callable<BackgroundDetailsResponse>() {
            @Override
            public BackgroundDetailsResponse call() throws Exception {
                ServerTimeResponse serverTime = TicketsApplication.getInstance2().getTicketsRequestService().getActiveBackground();
                String name = serverTime.name;
                backgroundTimestamp = serverTime.serverTime;

                TicketsApplication.getInstance2().getTicketUtils();
                Date date = new Date();
                boolean expiring = false;
                // Example: device time 12:00 gives a limit of 12:10; server time 12:11 lies after
                // it, so expiring is true, while server time 12:05 leaves it false.
                if (backgroundTimestamp>-1) {
                    Calendar limit = Calendar.getInstance();
                    limit.setTime(date);
                    limit.add(Calendar.MINUTE, 10);

                    Calendar future = Calendar.getInstance();
                    future.setTime(new Date(backgroundTimestamp));

                    if (limit.before(future)) {
                        expiring = true;
                    }

                }

                expiringSoon = expiring;

                BackgroundDetailsResponse detailsResponse = null;
                TicketsApplication app = TicketsApplication.getInstance2();
                // The file cache on the application is created lazily here if no other code has
                // set it yet.
                if (app.fileCache == null) {
                    app.fileCache = new FileCache(app.getApplicationContext().getCacheDir(), app.getSerializer2());
                }
                FileCache cache = app.fileCache;
                // Cache entries are keyed by background name, so a new name each day means a fresh
                // download.
                File file = cache.fileFor(name);
                if (file.exists()) {
                    // Only RuntimeException is caught: a corrupt or unreadable entry is logged and
                    // detailsResponse stays null, which triggers the download below.
                    try {
                        byte[] bytes = cache.readBytes(name);
                        detailsResponse = (BackgroundDetailsResponse) cache.serializer.deserialize(bytes);
                    } catch (RuntimeException ex) {
                        Log.e(LOG_TAG, "Error loading background from cache", ex);
                    }
                }

                // Cache miss or failed read: download, serialize, then write under the response's
                // own name, which is the key a later lookup by that name will find.
                if (detailsResponse == null) {
                    detailsResponse = TicketsApplication.getInstance2().getTicketsRequestService().getBackgroundDetails(name);
                    byte[] buffer = cache.serializer.serialize(detailsResponse);
                    file = cache.fileFor(detailsResponse.name);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        out.write(buffer);
                    } catch (RuntimeException ex) {
                        // A write failure is rethrown as an IOException naming the file, so it
                        // propagates out of call() instead of being swallowed.
                        throw new IOException("Error storing data to file " + file, ex);
                    } finally {
                        IoUtils.closeQuietly(out);
                    }
                }


                return detailsResponse;
            }
        }).addCallback(new ActivityFutureCallback<BackgroundDetailsResponse>(getActivity()) {


            @Override
            public void handleResult(BackgroundDetailsResponse detailsResponse) {
                // Stored even when not applied now, so onPurchasesUpdated can load it once tickets
                // are shown.
                backgroundResponse = detailsResponse;
                // Loads the animation only when the view exists, the no-tickets view is hidden and
                // tickets have been shown; load failures are logged, not thrown.
                if (bubblesBackground != null && visible) {
                    if (shownTickets != null) {
                        try {
                            BubblesBackgroundAnimator.loadBackground(TicketsApplication.getInstance2().getApplicationContext(), bubblesBackground, backgroundResponse);
                        } catch (RuntimeException ex) {
                            Log.e(LOG_TAG, "Error loading ticket background", ex);
                        }
                    }
                }
            }

            @Override
            public void handleError(final Throwable exception) {
                // The log message differs depending on whether a network connection is available,
                // to separate download errors from being offline.
                backgroundResponse = null;
                if (NetworkUtils.isNetworkAvailable()) {
                    Log.e(LOG_TAG, "Error downloading background of the day", exception);
                } else {
                    Log.e(LOG_TAG, "Background of the day can not be downloaded, no connection");
                }
            }
        });

        // Records a screen view under the name "My Tickets" on every resume.
        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("My Tickets");
    }

    @Override
    public void onPause() {
        // Clearing the details forces the next resume to fetch again; bubblesBackground must
        // already be bound here.
        backgroundResponse = null;
        bubblesBackground.stopAnimation();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // When hosted by MainActivity, every TicketFragment in the activity's fragment manager is
        // removed in one committed transaction; any runtime error is logged so view teardown still
        // reaches super.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                List<TicketFragment> ticketFragments = new ArrayList<TicketFragment>();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TicketFragment) {
                        ticketFragments.add((TicketFragment) fragment);
                    }
                }
                if (ticketFragments.size() > 0) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    for (TicketFragment ticketFragment : ticketFragments) {
                        fragmentTransaction.remove(ticketFragment);
                    }
                    fragmentTransaction.commit();
                }
            }
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error removing tickets fragments from fragment manager", ex);
        }
        super.onDestroyView();
    }

    @Override
    public void showNoTicketsView(boolean needToHide) {
        super.showNoTicketsView(needToHide);
        visible = !needToHide;
        clockChronometer.setVisibility(needToHide ? View.INVISIBLE : View.VISIBLE);
        timerHolder.setVisibility(needToHide ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Inflates the layout, binds the views and scales the notification and timer text to the
     * screen width in pixels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate our UI from its XML layout description.
        rootView = inflater.inflate(R.layout.fragment_tickets,
                container, false);

        // Get the pager.
        indicatorHolder = (LinearLayout) rootView
                .findViewById(R.id.ticketsIndicatorHolder);
        ticketsPager = (ViewPager) rootView
                .findViewById(R.id.ticketsHolder);

        timerHolder = (LinearLayout) rootView
                .findViewById(R.id.ticketsTimerHolder);
        timerChronometer = (Chronometer) rootView
                .findViewById(R.id.ticketsTimer);
        clockChronometer = (Chronometer) rootView
                .findViewById(R.id.ticketsClock);
        bubblesBackground = (BubblesBackgroundView) rootView.findViewById(R.id.ticketsBackground);
        indicatorScroll = (HorizontalScrollView) rootView.findViewById(R.id.ticketsIndicatorHolderScroll);

        TextView notificationText = (TextView) rootView.findViewById(R.id.notificationText);

        scrollView = (LockableScrollView) rootView.findViewById(R.id.ticketsScrollView);

        // Styling.
        notificationText.setTypeface(Typeface.SANS_SERIF);
        TileSizer.setTextSizeForWidth(notificationText,
                TileSizer.TextSizeStep.SIZE_2, TicketsApplication.getInstance2()
                        .getResources().getDisplayMetrics().widthPixels);
        TileSizer.setTextSizeForWidth(timerChronometer,
                TileSizer.TextSizeStep.SIZE_2, TicketsApplication.getInstance2()
                        .getResources().getDisplayMetrics().widthPixels);
        timerChronometer.setTypeface(Typeface.SANS_SERIF);
        UiUtils.setBoldTypeface(clockChronometer);
        allTicketsButton = (Button) rootView.findViewById(R.id.ticketsFragmentAllTicketsButton);

        // Opens PurchaseListActivity and sends an analytics event with category "My Tickets".
        allTicketsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(), PurchaseListActivity.class);
                startActivity(intent);


                TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                        .send(new HitBuilders.EventBuilder().setCategory("My Tickets").setAction("expired-tickets-select").build());

            }
        });

        return rootView;
    }

    /**
     * Main flow: flatten and filter the purchases, then either show the no-tickets view or build
     * indicators, timer, background, adapter and the page and tick listeners.
     */
    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        super.onPurchasesUpdated(purchases);

        FragmentActivity activity = getActivity();
        // An activity that is gone or finishing means the fragment was removed after the update
        // was scheduled, so nothing is touched.
        if (activity == null || activity.isFinishing()) {
            // we might be a fragment that had the possibility
            // to finish a transaction, but were actually removed.
            return;
        }

        // Equal purchases with an adapter in place are ignored, which keeps the current page and
        // listeners untouched.
        if (this.purchases != null && this.purchases.equals(purchases) && ticketsPager.getAdapter() != null) {
            return;
        }

        this.purchases = purchases;
        List<TicketRecord> shownTickets;

        if (purchases != null && purchases.size() != 0) {
            TicketsApplication.getInstance2().getTicketUtils();

            // One TicketRecord per ticket across all purchases; the expired subset decides whether
            // the all-tickets button appears.
            shownTickets = TicketUtils.flattenPurchases(purchases);

            TicketsApplication.getInstance2().getTicketUtils();
            List<TicketRecord> allExpiredTickets = TicketUtils.filterByValidity(shownTickets, TicketStatus.EXPIRED);

            // Button shown only on the general screen (no single purchase) and only when at least
            // one expired ticket exists.
            boolean enableAllTicketsButton = !allExpiredTickets.isEmpty() && purchase == null;
            allTicketsButton.setEnabled(enableAllTicketsButton);
            allTicketsButton.setVisibility(enableAllTicketsButton ? View.VISIBLE : View.INVISIBLE);

            TicketsApplication.getInstance2().getTicketUtils();

            // Keeps valid or expired records depending on showValid; the pager and indicators are
            // built from this subset.
            shownTickets = TicketUtils.filterByValidity(shownTickets, showValid ? TicketStatus.VALID : TicketStatus.EXPIRED);

        } else { // no purchase
            // Null or empty input becomes an empty list so the no-tickets branch below handles it.
            shownTickets = new ArrayList<>();
        }

        this.shownTickets = shownTickets;

        if (this.shownTickets == null || this.shownTickets.isEmpty()) {
            showNoTicketsView(true);
        } else {

            // Having tickets ends any loading state before the pager is built.
            setProgressVisible(false);
            showProgressDialog(false);

            showNoTicketsView(false);
            clockChronometer.setVisibility(View.VISIBLE);
            TileSizer.setTextSizeForWidth(clockChronometer,
                    TileSizer.TextSizeStep.SIZE_9,
                    TicketsApplication.getInstance2().getResources().getDisplayMetrics().widthPixels);

            int tileSize = tileSizer.getCenterOffset();
            // A negative margin equal to the tile center offset makes neighbouring pages overlap
            // by that many pixels.
            ticketsPager.setPageMargin(tileSize * -1);
            final int ticketsCount = this.shownTickets.size();

            // Keeps up to eight pages on each side of the current one alive instead of recreating
            // them while swiping.
            ticketsPager.setOffscreenPageLimit(8);
            // Old dots are removed first so there is exactly one indicator per shown ticket.
            indicatorHolder.removeAllViews();
            for (int i = 0; i < ticketsCount; ++i) {
                indicatorHolder.addView(UiUtils.inflateIndicatorHolder(activity
                        .getLayoutInflater()));

            }
            // A single ticket needs no indicator row.
            if (ticketsCount < 2) {
                indicatorHolder.setVisibility(View.INVISIBLE);
            } else {
                indicatorHolder.setVisibility(View.VISIBLE);
            }

            // The first ticket drives the initial timer, status and background, matching the
            // pager's first page.
            TicketRecord firstPurchasedTicketWithTimeStamps = this.shownTickets.get(0);
            PurchasedTicketBase firstPurchasedTicket = firstPurchasedTicketWithTimeStamps.ticket;

            // False for day or night passes and when the stored elapsed-time stamp is not in the
            // past; the timer holder is then hidden.
            boolean timerOk = updateTimerBase(firstPurchasedTicketWithTimeStamps.serverTime, firstPurchasedTicketWithTimeStamps.storageTime, firstPurchasedTicket);

            if (!timerOk) {// hide timer
                timerHolder.setVisibility(View.INVISIBLE);
            }

            TicketsApplication.getInstance2().getTicketUtils();

            Date currentServerTime = new Date();
            // Status is computed from the device's current time, not the stored server time.
            TicketStatus validity = TicketUtils.getTicketValidity(currentServerTime, firstPurchasedTicket);

            updateBackground(firstPurchasedTicket, validity);
            if (ticketsCount > 0) {
                try {
                    BubblesBackgroundAnimator.loadBackground(TicketsApplication.getInstance2().getApplicationContext(), bubblesBackground, backgroundResponse);
                } catch (RuntimeException ex) {
                    Log.e(LOG_TAG, "Error loading firstPurchasedTicket background", ex);
                }
            }

            // The first dot is drawn full to mark page 0 as selected.
            indicatorHolder.getChildAt(0)
                    .findViewById(R.id.ticketIndicator)
                    .setBackgroundResource(
                            // Use the full circle drawable for the selected indicator.
                            R.drawable.shape_circle_full);

            // Pages are added through the child fragment manager, so they belong to this fragment.
            FragmentManager fragmentManager = getChildFragmentManager();
            TicketsApplication.getInstance2().getTicketUtils();

            final List<PurchasedTicketBase> tickets = TicketUtils.extractTickets(this.shownTickets);

            TicketPagerAdapter adapter = new TicketPagerAdapter(fragmentManager, tickets);
            ticketsPager.setAdapter(adapter);



            // With an mfk code, every ticket is checked; if several multi-card tickets match, the
            // last match stays selected.
            if (!TextUtils.isEmpty(mfkCode)) {
                for (int i = 0; i < tickets.size(); i++) {
                    PurchasedTicketBase wonderTicket = tickets.get(i);
                    if (wonderTicket instanceof MultiCardTicket) {
                        if (mfkCode.equals(((MultiCardTicket) wonderTicket).code2)) {
                            ticketsPager.setCurrentItem(i);
                        }
                    }

                }
            }

            // Set the page listener to update the page handlers.
            ticketsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(final int position,
                                           final float positionOffset, final int positionOffsetPixels) {
                    // Ignore this.
                }

                @Override
                public void onPageSelected(final int position) {

                    // The page position indexes shownTickets directly, since both follow the same
                    // order.
                    TicketRecord purchasedTicketWithTimeStamps = TicketsFragment.this.shownTickets.get(position);
                    PurchasedTicketBase ticket = purchasedTicketWithTimeStamps.ticket;
                    // Unselect.
                    for (int i = 0; i < ticketsCount; ++i) {
                        View child = indicatorHolder.getChildAt(i);
                        indicatorHolder.getChildAt(i)
                                .findViewById(R.id.ticketIndicator)
                                .setBackgroundResource(position == i ? R.drawable.shape_circle_full : R.drawable.shape_circle_empty);
                        indicatorHolder.getChildAt(i).invalidate();

                        // Reassigned for each child, so after the loop it holds the last child's
                        // width.
                        indicatorWidth = child.getWidth();

                        if (position == i) { // scroll if the item is not visible!
                            WindowManager windowManager = getActivity().getWindowManager();
                            int width = windowManager.getDefaultDisplay().getWidth();
                            int left = child.getLeft();
                            scrollTarget = indicatorScroll.getScrollX();

                            // Example: display width 1080, dot width 60, scroll 0, dot left 1050;
                            // since 1050 is not below 1020 the dot is out of view and the strip
                            // scrolls to 60.
                            boolean visible = left < scrollTarget + width - indicatorWidth && left > scrollTarget;

                            if (!visible) {
                                if (left >= scrollTarget + width - indicatorWidth) {
                                    scrollTarget = scrollTarget + indicatorWidth;
                                } else {
                                    scrollTarget = scrollTarget - indicatorWidth;
                                }

                                indicatorScroll.smoothScrollTo(scrollTarget, 0);
                            }

                        }

                    }


                    // The return value is ignored here; timer visibility follows timerVisible in
                    // the timer tick listener.
                    updateTimerBase(purchasedTicketWithTimeStamps.serverTime, purchasedTicketWithTimeStamps.storageTime, ticket);
                    Date currentServerTime = new Date();
                    TicketsApplication.getInstance2().getTicketUtils();

                    TicketStatus validity = TicketUtils.getTicketValidity(currentServerTime, ticket);

                    updateBackground(ticket, validity);

                    if (ticket instanceof MultiCardTicket) {
                        // True when the new status equals the stored one (VALID to VALID or
                        // EXPIRED to EXPIRED), so rides are refilled only when the status has
                        // changed.
                        boolean changedFromactiveToExpired = TicketStatus.VALID.equals(validity) ? TicketStatus.VALID.equals(TicketsFragment.this.validity) : TicketStatus.EXPIRED.equals(TicketsFragment.this.validity);

                        if (!changedFromactiveToExpired) {

                            // Gets the current page's fragment through the adapter; rides are
                            // refilled only if its root is a CardFlipView whose front has a
                            // ridesHolder.
                            TicketFragment fragment = (TicketFragment) ((TicketPagerAdapter) ticketsPager.getAdapter()).instantiateItem(ticketsPager, ticketsPager.getCurrentItem());
                            if (fragment.rootView != null && fragment.rootView instanceof CardFlipView) {
                                CardFlipView cardFlipView = (CardFlipView) fragment.rootView;
                                View ridesHolder = cardFlipView.getFrontView().findViewById(R.id.ridesHolder);
                                if (ridesHolder != null) {
                                    MultiCardTicket multiCardTicket = (MultiCardTicket) ticket;
                                    TicketsApplication.getInstance2().getTicketViewService().fillUsedRides(multiCardTicket, (ViewGroup) ridesHolder);
                                }
                            }
                        }
                    }
                    // Saved for the next comparison on page change or clock tick.
                    TicketsFragment.this.validity = validity;
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    // Ignore this.
                }
            });

            // Runs on each chronometer tick: updates the clock text, then repeats the status,
            // background and rides check for the current page.
            clockChronometer
                    .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                        @Override
                        public void onChronometerTick(
                                final Chronometer chronometer) {
                            // Keeps the text after the first comma of the formatted date and time;
                            // a format without a comma would throw here.
                            String currentTime = DateFormats.formatGermanDateTime(new Date(
                                            System.currentTimeMillis()))
                                    .split(",")[1];
                            chronometer.setText(currentTime);
                            int position = ticketsPager.getCurrentItem();

                            List<TicketRecord> shownTickets = TicketsFragment.this.shownTickets;
                            int size = shownTickets != null ? shownTickets.size() : 0;
                            // A current page beyond the shown list triggers a detach and attach of
                            // this fragment to rebuild its view; failures are only logged.
                            if (position < size) {

                                PurchasedTicketBase ticket = shownTickets.get(position).ticket;
                                Date currentServerTime = new Date();
                                TicketsApplication.getInstance2().getTicketUtils();

                                TicketStatus validity = TicketUtils.getTicketValidity(currentServerTime, ticket);

                                updateBackground(ticket, validity);
                                if (ticket instanceof MultiCardTicket) {

                                    // Same test as on page selection: true means the status is
                                    // unchanged, and only a change refills the rides.
                                    boolean changedFromactiveToExpired = TicketStatus.VALID.equals(validity) ? TicketStatus.VALID.equals(TicketsFragment.this.validity) : TicketStatus.EXPIRED.equals(TicketsFragment.this.validity);

                                    if (!changedFromactiveToExpired) {

                                        TicketFragment fragment = (TicketFragment) ((TicketPagerAdapter) ticketsPager.getAdapter()).instantiateItem(ticketsPager, ticketsPager.getCurrentItem());
                                        if (fragment.rootView != null && fragment.rootView instanceof CardFlipView) {
                                            CardFlipView cardFlipView = (CardFlipView) fragment.rootView;
                                            View ridesHolder = cardFlipView.getFrontView().findViewById(R.id.ridesHolder);
                                            if (ridesHolder != null) {

                                                MultiCardTicket multiCardTicket = (MultiCardTicket) ticket;
                                                TicketsApplication.getInstance2().getTicketViewService().fillUsedRides(multiCardTicket, (ViewGroup) ridesHolder);
                                            }
                                        }
                                    }
                                }
                                TicketsFragment.this.validity = validity;
                            } else {

                                try {
                                    FragmentTransaction fragmentTransaction = TicketsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.detach(TicketsFragment.this);
                                    fragmentTransaction.attach(TicketsFragment.this);
                                    fragmentTransaction.commit();
                                } catch (RuntimeException ex) {
                                    Log.e(LOG_TAG, "Error reloading tickets fragment", ex);
                                }
                            }

                        }
                    });

            // Shows the timer only within the first two minutes after the chronometer base and
            // only while timerVisible is set; a base in the future also hides it.
            timerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long totalTime = SystemClock.elapsedRealtime() - chronometer.getBase();


                    int view = View.INVISIBLE;
                    // Example: base 90 s ago shows the timer, 130 s ago hides it, and a negative
                    // total hides it.
                    if (totalTime <= 2 * 60 * 1000 && totalTime >= 0) {// first two minutes after the ticket became valid
                        view = timerVisible ? View.VISIBLE : View.INVISIBLE;
                    }

                    timerHolder.setVisibility(view);

                }
            });


            // Both chronometers start after all listeners are attached, so the first tick already
            // has them.
            clockChronometer.start();
            timerChronometer.start();
        }

    }

    /**
     * Sets the timer base so the chronometer counts from the ticket's validFrom on the server's
     * clock; storageTime is compared with elapsedRealtime, so it must be an elapsed-realtime
     * stamp. Returns whether the timer may be shown.
     */
    private boolean updateTimerBase(final long serverTime, long storageTime, PurchasedTicketBase ticket) {

        boolean timerShown = false;
        // Nine o'clock day passes and night tickets never show the timer.
        if (ticket instanceof PurchasedNineOClockDayPassTicket || ticket instanceof PurchasedNightTicket) {
            timerHolder.setVisibility(View.INVISIBLE);
            timerVisible = false;
        } else {
            timerShown = true;
            timerVisible = true;

            long elapsedRealtime = SystemClock.elapsedRealtime();
            long difference = elapsedRealtime - storageTime;

            // Example: validFrom 10:00:00, serverTime at storage 10:00:30, stored 20 s ago;
            // remainingTime is 50 s and the base is 50 s before now, so the timer reads 0:50.
            if (difference > 0) {
                long activeFrom = ticket.getValidFrom().getTime();
                long remainingTime = serverTime - activeFrom + difference;
                long newBase = (SystemClock.elapsedRealtime() - remainingTime);

                timerChronometer.setBase(newBase);
            } else {
                timerShown = false;
                timerVisible = false;
            }

        }
        return timerShown;
    }

    /**
     * Recolours the bubbles background from the ticket's status; the time-window checks use the
     * device's local calendar.
     */
    private void updateBackground(PurchasedTicketBase ticket, TicketStatus validity) {

        if (TicketStatus.VALID.equals(validity)) {

            // A valid ticket with expiringSoon set gets the invalid-clock colours and skips the
            // ticket-type checks below.
            if (expiringSoon) {
                bubblesBackground.setBgColorTop(getResources().getColor(R.color.ticket_bg_invalid_clock_top));
                bubblesBackground.setBgColorBottom(getResources().getColor(R.color.ticket_bg_invalid_clock_bottom));
                bubblesBackground.invalidate();
            } else {
                bubblesBackground.setBgColorTop(getResources().getColor(R.color.ticket_bg_valid_top));
                bubblesBackground.setBgColorBottom(getResources().getColor(R.color.ticket_bg_valid_bottom));
                bubblesBackground.invalidate();
                if (ticket instanceof PurchasedNineOClockDayPassTicket) {

                    Calendar calendar = Calendar.getInstance();
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    boolean valid = false;
                    // Nine o'clock passes count as usable on weekends; on weekdays the
                    // notification colour is shown when the 9 check fails and the 5 check passes.
                    if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                        valid = true;
                    } else if (TicketUtils.isAtOrAfterHour(calendar, 9)) {
                        valid = true;
                    } else if (!TicketUtils.isAtOrAfterHour(calendar, 5)) {
                        valid = true;
                    }

                    if (!valid) {
                        bubblesBackground.setBgColorTop(getResources().getColor(R.color.notification_background));
                        bubblesBackground.setBgColorBottom(getResources().getColor(R.color.notification_background));
                        bubblesBackground.invalidate();
                    }


                } else if (ticket instanceof PurchasedNightTicket) {

                    Calendar calendar = Calendar.getInstance();
                    // Night tickets show the notification colour unless the 1 check passes and the
                    // 5 check fails.
                    boolean valid = TicketUtils.isAtOrAfterHour(calendar, 1) && !TicketUtils.isAtOrAfterHour(calendar, 5);

                    if (!valid) {
                        bubblesBackground.setBgColorTop(getResources().getColor(R.color.notification_background));
                        bubblesBackground.setBgColorBottom(getResources().getColor(R.color.notification_background));
                        bubblesBackground.invalidate();
                    }
                }
            }

        } else {

            // Every status other than VALID gets the invalid colours.
            bubblesBackground.setBgColorTop(getResources().getColor(R.color.ticket_bg_invalid_top));
            bubblesBackground.setBgColorBottom(getResources().getColor(R.color.ticket_bg_invalid_bottom));
            bubblesBackground.invalidate();
        }
    }
}
