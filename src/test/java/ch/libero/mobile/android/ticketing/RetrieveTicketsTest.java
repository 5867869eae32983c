package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** retrieveTickets lists the device's purchases, stores them and tells the screens with TICKETS_RETRIEVED. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveTicketsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final List<Intent> broadcasts = new ArrayList<>();

    private TicketsApplication app;

    @Before
    public void setUp() {
        app = TicketsApplication.getInstance2();
        // Registered on the application's LocalBroadcastManager; the filter lets only
        // TICKETS_RETRIEVED through.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED"));
    }

    private void awaitBroadcast() throws InterruptedException {
        // Tries at most 500 times with 10 ms sleeps, about 5 seconds, and stops as soon as one
        // broadcast has been recorded.
        for (int i = 0; i < 500 && broadcasts.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 200 ms and looper run give a duplicate broadcast time to arrive, so the size
        // assertion of 1 would catch it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderedTicketsAreRetrievedStoredAndBroadcast() throws Exception {
        ShortTripTicket ticket = new ShortTripTicket(TicketClass.SECOND, PriceType.FULL, false,
                app.getStationListService().mainStation);
        ticket.numberOfTickets = 2;
        // orderTickets returns the order id that the retrieved and stored purchases are matched
        // against.
        String orderId = app.getTicketsRequestService().orderTickets(new TicketOrder(ticket), true, null, null, false).orderId;

        app.retrieveTickets();
        awaitBroadcast();

        assertEquals(1, broadcasts.size());
        // On success, the backend's listing travels as a Serializable extra under TICKETS_RESULT.
        PurchasesResponse response = (PurchasesResponse) broadcasts.get(0).getSerializableExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT");
        assertEquals(orderId, response.purchases.get(0).orderId);
        assertEquals(orderId, app.getPurchaseStorage().getPurchases().get(0).orderId);
        // numberOfTickets of 2 turns into two tickets in the stored purchase.
        assertEquals(2, app.getPurchaseStorage().getPurchases().get(0).tickets.size());
    }

    @Test
    public void failureIsBroadcastAsError() throws Exception {
        // With the backend stopped, there is still exactly one broadcast, and it carries an ERROR
        // extra instead of a result.
        standIn.backend.stop();
        app.retrieveTickets();
        awaitBroadcast();

        assertEquals(1, broadcasts.size());
        assertNotNull(broadcasts.get(0).getSerializableExtra("com.albedor.android.wemlin.tickets.ERROR"));
    }
}
