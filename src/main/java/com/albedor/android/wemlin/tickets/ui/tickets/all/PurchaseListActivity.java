/*
 * Lists past purchases whose tickets have expired, each opening in OldTicketsActivity. The
 * purchase storage is read and filtered on the BackgroundExecutor while a full-size progress view
 * shows. The callback then hides the progress and fills the list, or shows the empty view if the
 * result is empty or the load fails.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.all;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PurchaseListActivity extends HomeUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);

        final ListView listView = (ListView) findViewById(R.id.listView);
        final View progressBar = findViewById(R.id.fullSizeProgress);
        // Stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        BackgroundExecutor.getInstance().submit(new Callable<List<Purchase>>() {
            // Runs off the main thread, so it only builds the filtered list and touches no views.
            public List<Purchase> call() throws Exception {
                // Load the purchases
                final List<Purchase> purchases = TicketsApplication.getInstance2().getPurchaseStorage().getPurchases();
                // Only use purchases with expired tickets
                final List<Purchase> expired = new ArrayList<Purchase>();
                // Order is kept: expired purchases appear in the same order as the storage returns
                // them.
                for (Purchase purchase : purchases) {
                    // Skip multi-card tickets without used rides
                    if ((purchase.getFirstTicket() instanceof MultiCardTicket)
                        && ((MultiCardTicket) purchase.getFirstTicket()).getUsedRides().isEmpty()) {
                        continue;
                    }
                    TicketsApplication.getInstance2().getTicketUtils();
                    // Checked against the current time at load, so a ticket expiring while the
                    // screen is open appears only after a reload.
                    if (TicketUtils.hasExpiredTicket(new Date(), purchase)) {
                        expired.add(purchase);
                    }
                }
                return expired;
            }
        }).addCallback(new ActivityFutureCallback(this) {

            // The result is the list returned by call, cast back from Object.
            @Override public void handleResult(Object result) {
                @SuppressWarnings("unchecked") final List<Purchase> expired = (List<Purchase>) result;
                progressBar.setVisibility(View.GONE);
                // Hidden first so a non-empty list does not show the empty text beside it.
                findViewById(R.id.list_empty).setVisibility(View.GONE);
                // Null and empty results are handled alike.
                if (expired == null || expired.size() <= 0) {
                    progressBar.setVisibility(View.GONE);
                    View emptyView = findViewById(R.id.list_empty);
                    emptyView.setVisibility(View.VISIBLE);
                    // show the no-tickets text in the empty view
                    ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(R.string.no_tickets_available);
                    // stretch the empty view to the full height

                    ((LinearLayout.LayoutParams) emptyView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Registered as the list's empty view so the list keeps showing it while it
                    // has no items.
                    listView.setEmptyView(emptyView);
                } else {
                    // Inflated with no parent, then added as a non-selectable footer.
                    final View footer = getLayoutInflater().inflate(R.layout.partial_expired_tickets_footer, null);
                    listView.setFooterDividersEnabled(false);
                    // Added before setAdapter; older ListView versions accept footers only before
                    // an adapter is set.
                    listView.addFooterView(footer, null, false);
                    listView.setAdapter(new PurchaseListAdapter(PurchaseListActivity.this,
                            R.layout.list_item,
                            expired));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // With no header views, position maps straight to the wrapped
                            // adapter's items, and the footer is not selectable, so it sends no
                            // click.
                            final Purchase purchase = (Purchase) listView.getAdapter().getItem(position);
                            Intent intent = new Intent(PurchaseListActivity.this, OldTicketsActivity.class);
                            // The "listOfTickets" key is the one TicketsActivity reads, so the
                            // purchase branch is taken there.
                            intent.putExtra("listOfTickets", purchase);
                            startActivity(intent);
                        }
                    });
                }

            }

            @Override
            public void handleError(Throwable t) {
                // A failed load shows the same empty view as an empty result, so the user cannot
                // tell the two apart.
                progressBar.setVisibility(View.GONE);

                View emptyView = findViewById(R.id.list_empty);
                emptyView.setVisibility(View.VISIBLE);
                // show the no-tickets text in the empty view
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(R.string.no_tickets_available);
                // stretch the empty view to the full height

                ((LinearLayout.LayoutParams) emptyView.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                listView.setEmptyView(emptyView);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only on first creation.
        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("Expired Tickets");
    }

}
