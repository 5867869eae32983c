/*
 * Exercises ticket ordering against the local backend with a two-ticket order for zones 100 and
 * 101: a price-only request, a real order with email and pass number, then a listing by order id.
 * Each step also checks the form fields the server last received, and a second test checks that a
 * failure answer's message becomes the exception message.
 */
package com.albedor.android.wemlin.tickets.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.error.ServiceFailureException;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Price, then order, then the purchase listed by its order id. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private static final StationInfo BERN = new StationInfo("8507000", "Bern", "Bern", 46.94883, 7.43913, "100");

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Built fresh on each call: one full-price and one half-price ticket, otherwise alike, each
     * with a count of 1.
     */
    private static TicketOrder order() {
        OrderZoneTicket full = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false, BERN, new ZoneSetDescriptor(TicketZoneSet.of("100", "101")));
        full.numberOfTickets = 1;
        OrderZoneTicket half = (OrderZoneTicket) full.withPriceType(PriceType.HALF_PRICE);
        half.numberOfTickets = 1;
        return new TicketOrder(full, half);
    }

    @Test
    public void priceThenOrderThenListedPurchase() throws Exception {
        BackendRestService service = TicketsApplication.getInstance2().getTicketsRequestService();

        // createOrder false asks only for a price, so the answer has a total but an empty order
        // id.
        TicketOrderResponse price = service.orderTickets(order(), false, null, null, false);
        assertEquals(6.9f, price.totalPrice, 0.001f);
        assertEquals("", price.orderId);
        assertEquals("false", standIn.backend.lastForm().get("createOrder"));
        // The zone set is sent joined with a semicolon.
        assertEquals("100;101", standIn.backend.lastForm().get("zoneSet"));
        assertEquals("ZONE_TICKET", standIn.backend.lastForm().get("ticketType"));

        // The second argument true creates the order; the email and the pass number go along, and
        // the pass number reaches the form as swissPassNumbers.
        TicketOrderResponse order = service.orderTickets(order(), true, "a@example.com", "123456789", true);
        assertTrue(order.orderId.length() > 0);
        assertEquals("123456789", standIn.backend.lastForm().get("swissPassNumbers"));

        PurchasesResponse listed = service.listTickets(order.orderId);
        assertEquals(1, listed.purchases.size());
        Purchase purchase = listed.purchases.get(0);
        assertEquals(order.orderId, purchase.orderId);
        // Both ordered tickets come back in one purchase in order, so index 1 is the half-price
        // one.
        assertEquals(2, purchase.tickets.size());
        PurchasedZoneTicket half = (PurchasedZoneTicket) purchase.tickets.get(1);
        assertEquals(PriceType.HALF_PRICE, half.priceType);
        assertEquals(TicketZoneSet.of("100", "101"), ((ZoneSetDescriptor) half.zoneDescriptor).zoneSet);
        // 60 * 60 * 1000 ms is one hour between validFrom and validTo.
        assertEquals(60 * 60 * 1000L, half.getValidTo().getTime() - half.getValidFrom().getTime());
    }

    @Test
    public void failureAnswerCarriesTheServerMessage() throws Exception {
        try {
            // ORD0 is an id the server does not know.
            TicketsApplication.getInstance2().getTicketsRequestService().listTickets("ORD0");
            fail("an unknown order was listed");
        } catch (ServiceFailureException e) {
            // The exception message is the server's text unchanged.
            assertEquals("Unknown order ORD0", e.getMessage());
        }
    }
}
