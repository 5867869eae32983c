/*
 * Builds the rear face of a multi-ride ticket: the code of one currently valid ride, its ride
 * number and its valid-until time, with up and down buttons to step between valid rides. The
 * constructor inflates the layout and sizes text, paddings and the ride column from the tile
 * sizer. It then draws the ride cells and calls refresh. Each refresh recomputes the valid rides
 * against the current time in reverse used-ride order, clamps currentIndex into that list and
 * redraws the code and labels. With no valid ride, the last stamp's code is shown without ride
 * details or buttons.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Multicard ticket rear view. Shows the code of the selected valid ride.
 */
public final class TicketRearView extends FrameLayout {

    private MultiCardTicket ticket;
    private LayoutInflater inflater;
    private TicketViewService codeRenderer;
    private TileSizer ticketSizes;
    private TextView validUntilLabel;
    private TextView validUntilView;
    private TextView rideTextView;

    private ViewGroup codeHolder;
    private ViewGroup rideIndexHolder;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * Null until the first refresh, then a position in the list from getValidTickets, where 0 is
     * the last valid entry of the used-ride list; the click handlers unbox it and rely on refresh
     * having set it.
     */
    private Integer currentIndex;

    /**
     * Creates a multicard rear view.
     *
     * @param context the context
     * @param ticket  {@link com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket}
     */
    public TicketRearView(Context context, MultiCardTicket ticket) {
        super(context);
        this.ticket = ticket;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ticketSizes = TicketsApplication.getInstance2().getTileSizer();
        codeRenderer = TicketsApplication.getInstance2().getTicketViewService();
        View view = inflater.inflate(R.layout.multicard_rear_layout, null);
        validUntilView = (TextView) view.findViewById(R.id.ticketLayoutValidUntil);
        ticketSizes.setTextSizeFor(validUntilView, TileSizer.TextSizeStep.SIZE_8);

        validUntilLabel = (TextView) view.findViewById(R.id.ticketLayoutValidUntilLabel);
        ticketSizes.setTextSizeFor(validUntilLabel, TileSizer.TextSizeStep.SIZE_6);

        // The top area gets a top padding of content width/20 and a right padding of content
        // width/17, the same width used for each ride cell.
        view.findViewById(R.id.rearMulticardTop).setPadding(0,
                ticketSizes.getContentWidth() / 20, ticketSizes.getContentWidth() / 17, 0);
        rideTextView = (TextView) view.findViewById(R.id.rearViewRideTextView);
        ticketSizes.setTextSizeFor(rideTextView, TileSizer.TextSizeStep.SIZE_8);
        codeHolder = (ViewGroup) view.findViewById(R.id.imodoCodeHolder);
        rideIndexHolder = (ViewGroup) view.findViewById(R.id.rearMulticardIndexHolder);
        nextButton = (ImageView) view.findViewById(R.id.swapNextRideCode);
        prevButton = (ImageView) view.findViewById(R.id.swapPrevoiousRideCode);
        RelativeLayout codeAndButtonsHolder = (RelativeLayout) view.findViewById(R.id.mfkRearCodeAndButtonsHolder);
        // The two content-width/17 terms cancel, so the width equals the three-quarter width; with
        // 300 and a content width of 340 that is 300 - 20 + 20 = 300.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ticketSizes.getThreeQuarterWidth() - ticketSizes.getContentWidth() / 17 + ticketSizes.getContentWidth() / 17, ViewGroup.LayoutParams.MATCH_PARENT);
        codeAndButtonsHolder.setLayoutParams(params);


        int padding = ticketSizes.getContentWidth() / 20;
        View holderView = view.findViewById(R.id.rearHolder);
        holderView.setPadding(0, 0, ticketSizes.getContentWidth() / 17, 0);
        view.findViewById(R.id.rearViewValidUntilHolder).
                setPadding(padding, padding, padding, padding);

        // The ride column is one ride cell wide plus 10 pixels and is pinned to the right edge.
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(ticketSizes.getContentWidth() / 17 + 10, ViewGroup.LayoutParams.MATCH_PARENT);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The top margin counts the used rides plus the unused slots of a ticket with fewer than 6
        // rides, one cell height each: with 4 total and 1 used, 1 + 2 = 3 cells, and a content
        // width of 420 gives 3 × 30 = 90 pixels.
        int ridesEmpty = ticket.getUsedRides().size();
        int totalRides = ticket.totalRides;
        if (totalRides < 6) {
            ridesEmpty += 6 - totalRides;
        }
        statusParams.topMargin = ridesEmpty * (ticketSizes.getContentWidth() / 14);
        // The bottom margin is 40 percent of the tile height.
        statusParams.bottomMargin = (int) (ticketSizes.getTileHeight() * 0.4);
        view.findViewById(R.id.rearMultiCarRides).setLayoutParams(statusParams);

        // The description's top line is set in monospace but kept invisible, so it only reserves
        // its laid-out space.
        TextView textView = (TextView) view.findViewById(R.id.rearLayoutDummyTextHolder);
        textView.setTypeface(Typeface.MONOSPACE);
        ticketSizes.setTextSizeFor(textView, TileSizer.TextSizeStep.SIZE_11);
        textView.setText(TicketsApplication.getInstance2().getTicketDescriptions().describeMultiCardTicket(ticket).lineTop);
        textView.setVisibility(INVISIBLE);
        textView.setPadding(0, 0, 0, ticketSizes.getContentWidth() / 20);

        ImageView mfkLogo = (ImageView) view.findViewById(R.id.rearLogoSize);
        ticketSizes.setLogoSize(mfkLogo, true);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Moves to a higher index, meaning an earlier entry of the used-ride list, and
                // clamps at the last valid one: with 3 valid rides, index 2 becomes 3 and is
                // clamped back to 2; with none, it settles at 0.
                currentIndex++;
                int validTicketsSize = getValidTickets().size();
                if (currentIndex > validTicketsSize - 1) {
                    currentIndex = validTicketsSize - 1;
                    if (currentIndex < 0) {
                        currentIndex = 0;
                    }
                }
                refresh();
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Moves back toward index 0 and stops there; refresh also disables this button at
                // 0.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                refresh();
            }
        });

        addView(view);
        // refresh must run here, before any click, because it gives currentIndex its first value.
        renderRideIndicators();
        refresh();
    }

    /**
     * Adds one blank, white, invisible cell per used ride, each content width/17 wide and content
     * width/14 tall, the same step used for the ride column's top margin.
     */
    private void renderRideIndicators() {
        rideIndexHolder.removeAllViews();
        int totalRides = ticket.totalRides;
        List<PurchasedTicketBase> usedRides = ticket.getUsedRides();
        int usedRidesSize = usedRides.size();
        for (int i = 0; i < usedRidesSize; i++) {
            TextView ride = (TextView) inflater.inflate(R.layout.ride_index_large, null);

            ride.setText(null);
            ride.setBackgroundColor(getResources().getColor(R.color.white));
            ride.setLayoutParams(new RelativeLayout.LayoutParams(ticketSizes.getContentWidth() / 17, ticketSizes.getContentWidth() / 14));
            ride.setVisibility(View.INVISIBLE);
            rideIndexHolder.addView(ride);
        }
    }

    private List<PurchasedTicketBase> getValidTickets() {
        List<PurchasedTicketBase> validTickets = new ArrayList<PurchasedTicketBase>();
        List<PurchasedTicketBase> usedRides = ticket.getUsedRides();
        // Walking the used rides from the end puts the last used ride first; validity is checked
        // against the time of each call, so the list can shrink between refreshes.
        for (int i = usedRides.size() - 1; i >= 0; i--) {
            PurchasedTicketBase stamp = usedRides.get(i);
            if (TicketUtils.getTicketValidity(new Date(), stamp) == TicketStatus.VALID) {
                validTickets.add(stamp);
            }
        }
        return validTickets;
    }

    private void refresh() {
        List<PurchasedTicketBase> validTickets = getValidTickets();
        if (currentIndex == null) {
            // The first refresh starts at the last valid index; with no valid rides that is -1,
            // which leaves both buttons disabled.
            currentIndex = validTickets.size() - 1;
        }
        PurchasedTicketBase currentTicket = null;
        if (validTickets.isEmpty()) {
            // without a valid ride the last stamp's code is shown, but no ride details
            PurchasedTicketBase lastStamp = ticket.getLastStamp();
            showCode(inflater, lastStamp);
        } else {
            // currentIndex is re-clamped here, since the valid rides can shrink after a click and
            // a stale index could go past the end.
            if (currentIndex > validTickets.size() - 1) {
                currentIndex = validTickets.size() - 1;
            }
            currentTicket = validTickets.get(currentIndex);
            showCode(inflater, currentTicket);
        }
        // Stays 0 when no valid ride is shown; the ride text is hidden in that case.
        int rideIndex = 0;
        if (currentTicket != null) {
            // Converts a position in the valid list into a 1-based ride number. For example, with
            // 5 used rides, 2 of them valid, and index 1, the number is 5 - 1 = 4.
            rideIndex = ticket.getUsedRides().size() - currentIndex;
        }

        // Counts valid rides only and sets the upper bound for the next button.
        int totalRides = validTickets.size();
        SimpleDateFormat sdf = DateFormats.dateTimeLong.get();
        validUntilView.setText(currentTicket != null ? sdf.format(currentTicket.getValidTo()) : null);
        validUntilLabel.setVisibility(currentTicket != null ? VISIBLE : INVISIBLE);
        validUntilView.setVisibility(currentTicket != null ? VISIBLE : INVISIBLE);

        // Produces, for example, "4. " followed by the localized stamp word.
        rideTextView.setText("" + rideIndex + ". " + getResources().getString(R.string.stamp));
        rideTextView.setVisibility(currentTicket != null ? VISIBLE : INVISIBLE);

        // With 3 valid rides and index 0, previous is disabled and next is enabled; each button's
        // icon switches to its disabled drawable to match.
        prevButton.setEnabled(currentIndex > 0);
        prevButton.setImageResource(prevButton.isEnabled() ? R.drawable.ic_triangle_up : R.drawable.ic_triangle_up_disabled);

        // With fewer than two valid rides both buttons are hidden, so stepping is offered only
        // when there is more than one ride to choose from.
        boolean singleRideVisible = validTickets.size() < 2;
        prevButton.setVisibility(singleRideVisible ? View.INVISIBLE : VISIBLE);

        nextButton.setEnabled(currentIndex < totalRides - 1);
        nextButton.setImageResource(nextButton.isEnabled() ? R.drawable.ic_triangle_down : R.drawable.ic_triangle_down_disabled);
        nextButton.setVisibility(singleRideVisible ? View.INVISIBLE : VISIBLE);
    }


    private void showCode(LayoutInflater inflater, final PurchasedTicketBase stamp) {
        // Each call replaces the previously shown code with a fresh view built for the given
        // stamp.
        codeHolder.removeAllViews();
        View ticketView = TicketViewService.createRearView(inflater, stamp);
        codeHolder.addView(ticketView);
    }

}
