/*
 * Opens the main screen straight on the tickets of an order the backend does not know yet, waits
 * for the purchase-failed title and its error dialog, then places that order and picks the
 * try-again menu item until the ticket and its price show. A second test orders a multi-ride card
 * for two travellers and checks that both card codes appear. All waiting goes through until from
 * MyTicketsTest, which advances the main looper in 50 ms steps and fails after 60 s of real time.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.order;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.run;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.texts;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The tickets screen opened for an order polls the backend until the purchase is there, gives up after a minute and tries again on request. */
@RunWith(RobolectricTestRunner.class)
public class AfterOrderTest {

    /**
     * JUnit makes a new instance of the test class for each test, so each test gets its own rule
     * object.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void pollsGivesUpAndRetries() throws Exception {
        // the stand-in numbers its orders from ORD1001: the screen waits for an order that is not there yet
        Intent intent = new Intent().putExtra("startTicketsActivity", "ORD1001").putExtra("showMessages", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets 100 ms of app time pass so that the fragment has been added before it is looked up
        // by tag.
        run(100);
        final TicketsFragment tickets = (TicketsFragment) activity.getSupportFragmentManager().findFragmentByTag("mbtFragment1");
        until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && activity.getString(R.string.ticket_purchase_failed).equals(activity.getTitle().toString()));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
                .contains(activity.getString(R.string.error_getting_tickets_after_purchase)));

        // The order is placed only after the screen has given up, so it is the retry below that
        // finds it; the assert ties it to the id in the intent.
        assertEquals("ORD1001", order(false));
        shadowOf(activity).clickMenuItem(R.id.try_again);
        // A list that is present but still empty would not show a ticket, so both checks are
        // needed before the title and price can be read.
        until(() -> tickets.shownTickets != null && !tickets.shownTickets.isEmpty());
        assertEquals(activity.getString(R.string.ticket_purchased_successfully), activity.getTitle().toString());
        assertTrue(texts(activity.findViewById(R.id.ticketsHolder), new ArrayList<String>()).contains("CHF 4.60"));
        assertEquals(View.GONE, activity.findViewById(R.id.fullSizeBlank).getVisibility());
    }

    /** After a multi-ride order for two travellers (one card each) the multi-ride cards section shows both. */
    @Test
    public void bothCardsOfATwoTravellerOrderShow() throws Exception {
        // The backend builds card codes from "MFK", the order number and the traveller index, so
        // order 1001 gives MFK10010 and MFK10011.
        String orderId = order(TicketsApplication.getInstance2().getTicketsRequestService(), true, 2);
        Intent intent = new Intent().putExtra("startMfkActivity", orderId).putExtra("showMessages", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The holder may not be inflated yet, which is why it is checked for null before its
        // children are counted.
        until(() -> activity.findViewById(R.id.multicardsHolder) != null && ((ViewGroup) activity.findViewById(R.id.multicardsHolder)).getChildCount() > 0);
        String shown = texts(activity.findViewById(R.id.multicardsHolder), new ArrayList<String>()).toString();
        assertTrue(shown, shown.contains("MFK10010") && shown.contains("MFK10011"));
    }
}
