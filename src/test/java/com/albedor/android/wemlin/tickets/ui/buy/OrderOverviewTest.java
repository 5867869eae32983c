/*
 * Checks the order overview against the quote forms sent to the backend. Clicking a home tile
 * opens the overview with a quote request. Changing adults and class on the change screen leads to
 * a new quote and a stored default. A stored adult count of zero makes the backend refuse, leaving
 * the buy button disabled with a service-unavailable label. A destination within reach gives a
 * zone ticket with two route buttons. A plain test checks that the describer adds the
 * connecting-ticket word only once a zone ticket is validated.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.common.ZoneTicketDescriber;

import org.junit.Test;

import java.util.Map;

/** The order overview: routes and the price quote from the backend, passengers and class changed. */
public class OrderOverviewTest extends BuyFlowTestBase {

    @Test
    public void tileOrderIsQuotedAndChangingPassengersGivesANewQuote() {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.select_ticket_short_trip_button);
        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        Map<String, String> quote = backend.lastForm();
        // A quote sends createOrder as false; the buy click elsewhere sends true.
        assertEquals("false", quote.get("createOrder"));
        assertEquals("8507000", quote.get("startStation"));
        // One regular ticket, matching the default of 1 read for the stored adult count.
        assertEquals("1", quote.get("numOfRegularTickets"));
        // The button text is the formatted quote price of 2.30.
        assertEquals(overview.getString(R.string.buy_ticket_for, tickets().getTicketViewService().formatPrice(2.30)),
                buyButtonText(overview));

        click(overview, R.id.order_change_button);
        ChangeOrderActivity change = next(ChangeOrderActivity.class);
        // The first child of the first ViewGroup found is the adult row; its child 3 raises the
        // count from one to two.
        ViewGroup adultRow = (ViewGroup) find(change, ViewGroup.class).getChildAt(0);
        ((Button) adultRow.getChildAt(3)).performClick();
        // The first radio button picks first class, as FIRST in the next quote shows.
        find(change, android.widget.RadioGroup.class).getChildAt(0).performClick();
        ((Button) ((ViewGroup) adultRow.getParent()).getChildAt(4)).performClick();
        // Handing the change screen's result back makes the overview ask for a new quote.
        returnResult(overview, change);

        quote = backend.lastForm();
        assertEquals("2", quote.get("numOfRegularTickets"));
        assertEquals("FIRST", quote.get("ticketClass"));
        assertTrue(buyButtonText(overview).contains("2"));
        // the choice is the default of the next orders
        assertEquals(2, tickets().storage.getInt(OrderOverviewActivity.CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS, 1));
    }

    @Test
    public void quoteRefusedByTheBackendLeavesTheOrderUnbuyable() {
        // Zero stored adults gives an order with no traveller.
        tickets().storage.putInt(OrderOverviewActivity.CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS, 0);
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.select_ticket_short_trip_button);
        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        // A long run leaves room for any repeated request before the checks.
        run(5000);

        // no traveller: the backend refuses, the app shows its answer and does not ask again
        assertTrue(texts(overview).contains("No tickets ordered"));
        assertEquals(overview.getString(R.string.service_unavailable), buyButtonText(overview));
        // The buy button is disabled, so the refused order cannot be bought.
        assertFalse(overview.findViewById(R.id.order_buy_button).isEnabled());
    }

    @Test
    public void destinationGivesAZoneTicketWithItsRoutesAndPrice() {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.select_ticket_search_station_button);
        StationsWithinReachActivity picker = next(StationsWithinReachActivity.class);
        ListView stations = find(picker, ListView.class);
        // only the stations within reach of Bern
        assertEquals(1, stations.getCount());
        // The only station within reach is Wankdorf.
        assertEquals("Wankdorf", ((StationInfo) stations.getItemAtPosition(0)).name);
        stations.performItemClick(null, 0, 0);
        returnResult(main, picker);

        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        // The picked station is sent as endStation in the first quote.
        assertEquals("8507002", backend.lastForm().get("endStation"));
        ViewGroup routes = (ViewGroup) overview.findViewById(R.id.orderOverviewViaButtonsHolder);
        // Two routes are shown; clicking the second sends a zone-ticket quote over zone 100.
        assertEquals(2, routes.getChildCount());
        routes.getChildAt(1).findViewById(R.id.orderOverviewViaButton).performClick();
        run(1000);

        Map<String, String> quote = backend.lastForm();
        assertEquals("ZONE_TICKET", quote.get("ticketType"));
        assertEquals("100", quote.get("zoneSet"));
        assertTrue(texts(overview).toString().contains("Wankdorf"));
    }

    @Test
    public void onlyAValidatedZoneTicketIsNamedAConnectingTicket() {
        ZoneTicketDescriber describer = new ZoneTicketDescriber();
        NumberOfZones twoZones = new NumberOfZones(2);
        // A second-class full-price zone ticket with no end station and two zones.
        OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false,
                TicketCatalog.EMPTY_STATION, twoZones);
        // Unvalidated, the description is just the zone descriptor.
        String single = describer.describeOrderTicketWithEndStation(ticket, null).toString();
        assertEquals(describer.describeZoneDescriptor(twoZones), single);
        // Setting validated prefixes the connecting-ticket string and a space to the same
        // description.
        ticket.validated = true;
        assertEquals(app.getString(R.string.connecting_single_ticket) + " " + single,
                describer.describeOrderTicketWithEndStation(ticket, null).toString());
    }
}
