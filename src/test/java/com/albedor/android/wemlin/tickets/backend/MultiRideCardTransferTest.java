/*
 * Checks card transfer between two clients of the local backend: the app's client buys a
 * multi-ride card, gives it to get a transfer code, and a second-device client takes it with that
 * code. The card is then given again from the taker's side and the transfer cancelled, after which
 * the code must be rejected and the card stays with its holder.
 */
package com.albedor.android.wemlin.tickets.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.error.ServiceFailureException;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A multi-ride card given on one device is taken with its transfer code on another; a cancelled transfer keeps it. */
@RunWith(RobolectricTestRunner.class)
public class MultiRideCardTransferTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Orders one 3-zone card from Biel/Bienne with special2 set, then reads it back by its order
     * id from the listed purchases.
     */
    private static MultiCardTicket buyCard(BackendRestService service) throws Exception {
        OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false,
                new StationInfo("8504300", "Biel/Bienne", "Biel/Bienne", 47.13223, 7.24245, "300"), new NumberOfZones(3));
        ticket.special2 = true;
        ticket.numberOfTickets = 1;
        String orderId = service.orderTickets(new TicketOrder(ticket), true, null, null, false).orderId;
        return (MultiCardTicket) service.listTickets(orderId).purchases.get(0).tickets.get(0);
    }

    @Test
    public void giveTakeAndCancel() throws Exception {
        BackendRestService giver = TicketsApplication.getInstance2().getTicketsRequestService();
        BackendRestService taker = StandIn.backendService("device-b");
        MultiCardTicket card = buyCard(giver);
        // The bought card reports 6 total rides.
        assertEquals(6, card.totalRides);

        // Giving returns the card with a non-empty transfer code, which the other device then uses
        // to take it.
        String transferCode = ((MultiCardTicket) giver.transferGive(card.code2, false).purchases.get(0).tickets.get(0)).transferCode;
        assertTrue(transferCode.length() > 0);
        MultiCardTicket taken = (MultiCardTicket) taker.transferTake(transferCode).purchases.get(0).tickets.get(0);
        assertEquals(card.code2, taken.code2);
        // After the take, the purchase leaves the giver's list and appears on the taker's.
        assertEquals(0, giver.listTickets(null).purchases.size());
        assertEquals(1, taker.listTickets(null).purchases.size());

        // given again, then cancelled: the code no longer takes the card
        String secondCode = ((MultiCardTicket) taker.transferGive(card.code2, false).purchases.get(0).tickets.get(0)).transferCode;
        // Cancelling sets the card's transfer code to an empty string.
        assertEquals("", ((MultiCardTicket) taker.transferCancel(card.code2).purchases.get(0).tickets.get(0)).transferCode);
        try {
            giver.transferTake(secondCode);
            fail("a cancelled transfer code took the card");
        } catch (ServiceFailureException e) {
            // The refused take leaves the card on the taker's side.
            assertEquals(1, taker.listTickets(null).purchases.size());
        }
    }
}
