/*
 * Shows the tickets of one purchase in a single TicketsFragment. The intent carries either a whole
 * Purchase or an order key.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Bundle;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;

public class TicketsActivity extends HomeUpActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        final Purchase purchase = (Purchase) getIntent().getSerializableExtra("listOfTickets");
        final String orderKey = getIntent().getStringExtra("orderKey");

        // A Purchase under "listOfTickets" wins; otherwise the order key is used, even when it is
        // null.
        TicketsFragment fragment = null;
        if (purchase != null) {
            fragment = TicketsFragment.createForPurchase(purchase);
        } else {
            fragment = TicketsFragment.createForOrder(orderKey);
        }

        // Replace, not add, so the container holds only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // move the focus to the fragment container
        findViewById(R.id.container).requestFocus();
    }

}
