/*
 * Lets the user choose one ticket as a favourite. It loads every ticket from the catalog on a
 * background executor and lists them. When a ticket is tapped, the ticket and the caller's tile
 * index are returned as the activity result. A progress view is visible while loading, and a
 * full-height "no tickets" placeholder replaces the list when the result is empty or loading
 * fails.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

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
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class SelectFavoriteTicketActivity extends HomeUpActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);

        final ListView listView = (ListView) findViewById(R.id.listView);
        final View progressBar = findViewById(R.id.fullSizeProgress);
        // Shown before submitting, so it stays visible until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        BackgroundExecutor.getInstance().submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Runs off the main thread; the result reaches handleResult untyped and is cast
				// back there.
				return TicketsApplication.getInstance2().getTicketCatalog().getAllTickets();
			}
		}).addCallback(new ActivityFutureCallback(this) {

			@Override
			public void handleResult(Object result) {
				// The cast relies on getAllTickets returning a list of Ticket.
				List<Ticket> tickets = (List<Ticket>) result;
				progressBar.setVisibility(View.GONE);
				// Hidden first so that a non-empty result shows only the list.
				findViewById(R.id.list_empty).setVisibility(View.GONE);
				// A null result and an empty list are treated the same way.
				if (tickets == null || tickets.size() <= 0) {
					progressBar.setVisibility(View.GONE);
			        View empty = findViewById(R.id.list_empty);
			        empty.setVisibility(View.VISIBLE);
			        ((TextView) empty.findViewById(R.id.list_empty_text)).setText(R.string.no_tickets_available);
			        ((LinearLayout.LayoutParams) empty.getLayoutParams()).height =
			                LinearLayout.LayoutParams.MATCH_PARENT;
			        listView.setEmptyView(empty);
					return;
				}
				listView.setAdapter(new TicketAdapter(SelectFavoriteTicketActivity.this, R.layout.list_item, tickets));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		                Ticket ticket = (Ticket) listView.getAdapter().getItem(position);
						Intent intent = new Intent();
		                intent.putExtra("favoriteTicket", ticket);
		                // Echoes the tile index the caller sent, defaulting to 0, so the caller
		                // knows which tile the choice is for.
		                int tileIndex = getIntent().getIntExtra("tileIndex", 0);
						intent.putExtra("tileIndex", tileIndex);
		                setResult(RESULT_OK, intent);
		                finish();
		            }
		        });
			}

			@Override
			public void handleError(Throwable t) {
				// A loading error produces the same placeholder as an empty list.
				progressBar.setVisibility(View.GONE);
		        View empty = findViewById(R.id.list_empty);
		        empty.setVisibility(View.VISIBLE);
		        ((TextView) empty.findViewById(R.id.list_empty_text)).setText(R.string.no_tickets_available);
		        ((LinearLayout.LayoutParams) empty.getLayoutParams()).height =
		                LinearLayout.LayoutParams.MATCH_PARENT;
		        listView.setEmptyView(empty);
			}
		});
        
    }
}
