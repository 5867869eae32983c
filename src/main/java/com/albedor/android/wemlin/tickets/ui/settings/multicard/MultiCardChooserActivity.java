/*
 * Lists the user's multi-card tickets that can be given away and starts the transfer flow for the
 * one tapped. On every resume a background task reads all stored purchases, keeps the first ticket
 * of each purchase when it is a MultiCardTicket with rides left and a validTo2 later than now, and
 * sorts them. The callback then fills the list or shows the empty view. Tapping a row either opens
 * MultiCardGiveActivity directly, asks for confirmation first, or explains that the ticket cannot
 * be transferred, depending on its validity status and whether it already carries a transfer code.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MultiCardChooserActivity extends HomeUpActivity {

	/**
	 * Full-screen spinner shown while the background load runs; both the result callback and the
	 * error callback hide it again.
	 */
	View progressView;
	/**
	 * Shown when loading yields no tickets or fails, and hidden again at the start of each load.
	 */
	View emptyView;
	ListView listView;
	/**
	 * Rebuilt on every successful load; the row click listener reads its tickets from this field.
	 */
	MultiCardTicketAdapter adapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multicard_settings_chose);

        listView = (ListView) findViewById(R.id.listView);
        progressView = findViewById(R.id.fullSizeProgress);
        emptyView = findViewById(R.id.list_empty);

        listView.setItemsCanFocus(true);
        ColorDrawable divider = new ColorDrawable(
        		getResources().getColor(R.color.app_background));
        listView.setDivider(divider);
        // Leaves a 20 dp gap between rows, painted in the app background colour so each ticket
        // looks like a separate card.
        listView.setDividerHeight(UiUtils.dipToPx(this, 20.0F));

        // Non-clickable header above the tickets; list positions are therefore offset by one.
        View headerView = LayoutInflater.from(this).inflate(R.layout.mfk_list_header, null);
        headerView.setFocusable(true);
        headerView.setClickable(false);
        listView.addHeaderView(headerView);

	}

    @Override
    protected void onResume() {
        super.onResume();

        // Both views are reset before each load because onResume runs again on return from the
        // give screen, which may have saved changed purchases.
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        BackgroundExecutor.getInstance().submit(new Callable<List<MultiCardTicket>>() {
			@Override
            public List<MultiCardTicket> call() throws Exception {
				// Runs off the main thread; a null purchase list yields an empty result rather
				// than an error.
				final List<Purchase> list = TicketsApplication.getInstance2().getPurchaseStorage().getPurchases();
				TicketsApplication.getInstance2().getMultiCardTicketStore();
				List<MultiCardTicket> mfkTickets = new ArrayList<>();
				if (list != null) {
					for (Purchase purchase : list) {
						// Only the first ticket of each purchase is examined, so a purchase is
						// listed at most once.
						PurchasedTicketBase ticket = purchase.getFirstTicket();
						// Keep only multi-card tickets with rides left that are still valid.
						if ((ticket instanceof MultiCardTicket) && (((MultiCardTicket) ticket).getRemainingRides() > 0)) {
							// Compared with the time of loading; for example, a ticket valid until
							// yesterday is dropped even with 3 rides left.
							if (((MultiCardTicket) ticket).validTo2.after(new Date())) {
								mfkTickets.add((MultiCardTicket) ticket);
							}
						}
					}
					// The order comes from MultiCardTicket's own compareTo.
					Collections.sort(mfkTickets);
				}
		        return mfkTickets;
            }
		}).addCallback(new ActivityFutureCallback<List<MultiCardTicket>>(this) {

			@Override
            public void handleResult(List<MultiCardTicket> tickets) {
				progressView.setVisibility(View.GONE);
	            // A null or empty result falls through to the else branch and shows the empty
	            // view.
	            if ((tickets!=null) && (tickets.size()>0)) {
	            	adapter = new MultiCardTicketAdapter(MultiCardChooserActivity.this, R.layout.mfk_list_item, tickets);
	    	        listView.setAdapter(adapter);
	    	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The header counts as a list position, so the first ticket row
							// arrives as position 1 and maps to adapter index 0.
							final MultiCardTicket purchasedMultiCardTicket = adapter.getItem(position - 1);
								// Validity is re-evaluated at tap time; only the EXPIRED status
								// leads into a transfer, and every other status shows the
								// cannot-transfer message instead.
								if (TicketStatus.EXPIRED.equals(TicketUtils.getTicketValidity(new Date(), purchasedMultiCardTicket))) {
									// A ticket that already has a transfer code skips confirmation
									// and goes straight to the give screen, which displays that
									// existing code.
									if (purchasedMultiCardTicket.hasTransferCode()) {
										final Intent intent = new Intent(MultiCardChooserActivity.this,
												MultiCardGiveActivity.class);
										intent.putExtra("mfkModel", purchasedMultiCardTicket);
										startActivity(intent);
									} else {
										// The ticket's title from TicketDescriptions is inserted
										// into both the dialog title and its message.
										TicketsApplication.getInstance2().getTicketDescriptions();
										final String multiRideOrMultiDayTicket =
												TicketDescriptions.getMultiCardTitle(purchasedMultiCardTicket);
										final String title =
												getString(R.string.mfk_give_confirmation_title,
														multiRideOrMultiDayTicket);
										final String message =
												getString(R.string.mfk_give_confirmation_message,
														multiRideOrMultiDayTicket);
										// The positive button opens the give screen, which then
										// requests a new code because this ticket has none; the
										// negative button only dismisses the dialog.
										MessageUtils
												.createDialog(MultiCardChooserActivity.this, title, message,
														R.string.mfk_start_transfer,
														R.string.cancel,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(final DialogInterface dialog, final int which) {
																final Intent intent = new Intent(MultiCardChooserActivity.this,
																		MultiCardGiveActivity.class);
																intent.putExtra("mfkModel", purchasedMultiCardTicket);
																startActivity(intent);
															}
														}, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(final DialogInterface dialog, final int which) {
																dialog.dismiss();
															}
														}).show();
									}
								} else {
									MessageUtils.showMessage(MultiCardChooserActivity.this,
											TicketsApplication.getInstance2()
													.getString(R.string.mfk_cannot_transfer_title),
											TicketsApplication.getInstance2()
													.getString(R.string.mfk_cannot_transfer));
								}
						}
					});
	            } else {
	            	// Clearing the adapter removes rows left over from an earlier load before the
	            	// empty view appears.
	            	listView.setAdapter(null);
	            	emptyView.setVisibility(View.VISIBLE);
	            	listView.setEmptyView(emptyView);
	            }
            }

			@Override
            public void handleError(Throwable error) {
				// The error path matches the empty case, with the spinner off and the empty view
				// on, and also reports the failure through showError.
				MultiCardChooserActivity.this.showError(null, "Can not load tickets from storage.", error);
				listView.setEmptyView(emptyView);
           		emptyView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
            }
		});
    }
}
