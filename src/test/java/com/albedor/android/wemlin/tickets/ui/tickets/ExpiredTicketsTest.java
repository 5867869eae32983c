/*
 * Saves a copy of a fresh zone ticket, moved back one day, as a local purchase, and also stores an
 * unused multi-ride card from the backend. It then goes from the main screen's drawer to the
 * tickets screen and its all-tickets button. Each next screen is built by Robolectric from the
 * intent the previous one fired. The purchase list must show exactly one row, marked second class,
 * and tapping that row must open the old-tickets screen with the copied price.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.order;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.run;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.texts;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.all.OldTicketsActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.all.PurchaseListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** A purchase of yesterday is listed under the expired tickets (reached from My tickets), an unused multi-ride card is not; the purchase opens in OldTicketsActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredTicketsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void expiredPurchaseListedAndOpened() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        // Lists only the order just placed, so the first ticket of its first purchase is the
        // ticket to copy.
        PurchasedZoneTicket live = (PurchasedZoneTicket) app.getTicketsRequestService().listTickets(order(false)).purchases.get(0).tickets.get(0);
        long day = 24L * 60 * 60 * 1000;
        // Every field but the validity comes from the live ticket. Both ends move back 86,400,000
        // ms, so a ticket valid for 60 minutes from now ended 23 hours ago.
        PurchasedZoneTicket old = new PurchasedZoneTicket(live.ticketClass, live.priceType, live.special, new Date(live.getValidFrom().getTime() - day),
                new Date(live.getValidTo().getTime() - day), live.code, live.price, live.typeName, live.startStation, live.zoneDescriptor);
        // Saved only in local storage, not on the backend, under an id the backend never hands
        // out, since its order numbers start at 1001.
        app.getPurchaseStorage().savePurchases(Collections.singletonList(
                new Purchase("ORD0999", new ArrayList<PurchasedTicketBase>(Collections.singletonList(old)), 0, 0)));
        // a multi-ride card without a used ride counts as expired, but is not listed
        app.getPurchaseStorage().savePurchases(app.getTicketsRequestService().listTickets(order(true)).purchases);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(1);
        run(100);
        until(() -> main.findViewById(R.id.ticketsFragmentAllTicketsButton).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ticketsFragmentAllTicketsButton).performClick();
        // Robolectric records the started intent without launching it, so the next screen is built
        // by hand from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), next.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(PurchaseListActivity.class, next).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        until(() -> rows.getAdapter() != null);
        // Footer views count as items of the list's adapter, so they are subtracted. The one row
        // left is the purchase of yesterday, not the card.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The class is expected in the second collected text of the row; the whole list of texts
        // serves as the failure message.
        assertTrue(texts(row, new ArrayList<String>()).toString(), texts(row, new ArrayList<String>()).get(1).contains(list.getString(R.string.second_class)));
        rows.performItemClick(row, 0, 0);
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(OldTicketsActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity tickets = Robolectric.buildActivity(OldTicketsActivity.class, next).setup().get();
        // The holder can be missing or empty until the purchase is loaded, so both conditions are
        // checked.
        until(() -> tickets.findViewById(R.id.ticketsHolder) != null
                && !texts(tickets.findViewById(R.id.ticketsHolder), new ArrayList<String>()).isEmpty());
        // The price is the live ticket's, carried over by the copy.
        assertTrue(texts(tickets.findViewById(R.id.ticketsHolder), new ArrayList<String>()).contains("CHF 4.60"));
    }
}
