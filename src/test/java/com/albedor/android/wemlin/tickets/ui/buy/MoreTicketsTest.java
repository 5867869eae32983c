/*
 * Covers the buy flows that start from the other-tickets and multi-ride buttons. Each test opens
 * the buy screen, clears the recorded activity starts, and moves between screens by clicking and
 * handing results back. It then checks the next activity and the last form the backend received.
 * The flows are a ticket picked from the full list, a multi-ride card with start and destination,
 * and a multi-ride card from the zone grid sent to order creation. The last is a connecting ticket
 * whose subscription zones are entered and validated before the zone-plan PDF opens through a
 * content provider.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.model.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.model.order.PrototypeOrder;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.buy.station.NearbyStationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.pdf.PdfMapProvider;
import com.albedor.android.wemlin.tickets.ui.settings.ZonesInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileInputStream;

/** The other tickets: the list of all tickets, multi-ride cards, connecting tickets. */
public class MoreTicketsTest extends BuyFlowTestBase {

    @Test
    public void ticketPickedInTheListIsOrdered() {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.select_ticket_other_tickets_button);
        AllTicketsActivity list = next(AllTicketsActivity.class);

        // The first ticket of the first catalogue section; its description is the text clicked in
        // the list.
        Ticket ticket = tickets().getTicketCatalog().getTicketSections().get(0).tickets.get(0);
        clickText(list, tickets().getTicketDescriptions().describeOrderTicket(ticket));
        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        // The overview receives the order as a serializable extra under ticket_order.
        PrototypeOrder order = (PrototypeOrder) overview.getIntent().getSerializableExtra("ticket_order");
        assertEquals(ticket.getTypeName(), order.getFull().getTypeName());
        // The form's ticketType is the TicketType name derived from the order's full ticket.
        assertEquals(TicketType.fromOrderTicket(order.getFull()).name(), backend.lastForm().get("ticketType"));
    }

    @Test
    public void multiRideCardWithStartAndDestinationPicked() {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.select_ticket_multi_ride_card_button);
        AllMultiRideCardTicketsActivity cards = next(AllMultiRideCardTicketsActivity.class);

        click(cards, R.id.startStationChangeButton);
        NearbyStationsActivity start = next(NearbyStationsActivity.class);
        find(start, EditText.class).setText("wankdorf");
        find(start, ListView.class).performItemClick(null, 0, 0);
        // Handing the picker's result back sets the card screen's start station.
        returnResult(cards, start);
        assertEquals("Wankdorf", text(cards, R.id.startStationName));

        click(cards, R.id.mfkDestinationChooseDestination);
        StationsWithinReachActivity destination = next(StationsWithinReachActivity.class);
        ListView stations = find(destination, ListView.class);
        // The destination list is led by Bern, reachable from the new start.
        assertEquals("Bern", ((StationInfo) stations.getItemAtPosition(0)).name);
        stations.performItemClick(null, 0, 0);
        returnResult(cards, destination);

        // Picking a destination opens the overview directly.
        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        // the routes show the picked departure, and so does the multi-ride screen after the order
        assertTrue(texts(overview).contains("Wankdorf"));
        ViewGroup routes = (ViewGroup) overview.findViewById(R.id.orderOverviewViaButtonsHolder);
        // The last route button is clicked, and the quote it sends must carry Wankdorf's id as
        // startStation.
        routes.getChildAt(routes.getChildCount() - 1).findViewById(R.id.orderOverviewViaButton).performClick();
        run(1000);
        assertEquals("8507002", backend.lastForm().get("startStation"));
        assertEquals("true", backend.lastForm().get("multiRide"));
        overview.finish();
        // The overview's result is returned after finishing it, and the card screen must keep the
        // picked start.
        returnResult(cards, overview);
        assertEquals("Wankdorf", text(cards, R.id.startStationName));
    }

    @Test
    public void multiRideCardOfTheGridIsPricedAndHandedToThePayment() {
        tickets().getRegistrationSettings().preferences.putBoolean("registrationAccept", true);
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.select_ticket_multi_ride_card_button);
        AllMultiRideCardTicketsActivity cards = next(AllMultiRideCardTicketsActivity.class);
        // The third ticket of the multi-ride zone list; its description is the text clicked in the
        // grid.
        Ticket fourZones = tickets().getTicketCatalog().getMfkZoneTickets().tickets.get(2);
        clickText(cards, tickets().getTicketDescriptions().describeOrderTicket(fourZones));

        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        // A card picked from the grid sends an empty start station.
        assertEquals("", backend.lastForm().get("startStation"));
        // one half-fare card, the multi-ride default
        assertEquals(overview.getString(R.string.buy_ticket_for, tickets().getTicketViewService().formatPrice(23.80)),
                buyButtonText(overview));
        // The buy click must throw LinkageError, and by then a form with createOrder set to true
        // has reached the backend.
        assertThrows(LinkageError.class, () -> click(overview, R.id.order_buy_button));
        assertEquals("true", backend.lastForm().get("createOrder"));
    }

    @Test
    public void connectingTicketTakesTheSubscriptionZonesAndShowsTheZonePlan() throws Exception {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.select_ticket_other_tickets_button);
        AllTicketsActivity list = next(AllTicketsActivity.class);
        clickText(list, tickets().getTicketDescriptions().describeOrderTicket(connectingTicket()));
        next(OrderOverviewActivity.class);
        ConnectingTicketActivity connecting = next(ConnectingTicketActivity.class);
        // Without stored subscription zones, the section of further tickets stays hidden.
        assertEquals(View.GONE, connecting.findViewById(R.id.moreSectionContainer).getVisibility());

        // the notice's link, which a user taps, opens the zones input
        assertTrue(texts(connecting).contains("Kein Abo erfasst. Abo-Zonen erfassen"));
        // A positive height shows the notice is laid out, not only present in the tree.
        assertTrue(connecting.findViewById(R.id.notificationHolder).getHeight() > 0);
        click(connecting, R.id.notificationHolder);
        ZonesInputActivity zones = next(ZonesInputActivity.class);
        EditText input = (EditText) zones.findViewById(R.id.autoCompleteTextView1);
        // With 999 in the entry, saving must show the invalid-zones message; the next entry is
        // accepted.
        input.setText("100, 999");
        click(zones, R.id.zoneInputSaveButton);
        assertTrue(texts(zones).toString().contains(zones.getString(R.string.invalid_abo_zones)));
        input.setText("100, 101");
        click(zones, R.id.zoneInputSaveButton);
        returnResult(connecting, zones);

        // Saved zones are joined with semicolons, so 100 and 101 give 100;101.
        assertEquals("100;101", tickets().getAboZoneStorage().load().zoneSet.joinSemicolon());
        // Once zones are stored, the section of further tickets shows.
        assertEquals(View.VISIBLE, connecting.findViewById(R.id.moreSectionContainer).getVisibility());
        Ticket allZones = tickets().getTicketCatalog().getAllZoneTickets().tickets.get(0);
        clickText(connecting, tickets().getTicketDescriptions().describeOrderTicket(allZones));
        next(OrderOverviewActivity.class);
        // A ticket ordered from this screen is sent as CONNECTION_TICKET.
        assertEquals("CONNECTION_TICKET", backend.lastForm().get("ticketType"));

        // the zone plan: a PDF viewer gets the provider's file
        Robolectric.setupContentProvider(PdfMapProvider.class, app.getPackageName());
        // The provider is registered under the package name before the click, so the intent's URI
        // can be opened through the content resolver.
        click(connecting, R.id.connectingTicketConsultZonePlanButton);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        ParcelFileDescriptor pdf = app.getContentResolver().openFileDescriptor(view.getData(), "r");
        assertNotNull(pdf);
        byte[] start = new byte[4];
        new FileInputStream(pdf.getFileDescriptor()).read(start);
        // The first four bytes read as US-ASCII must be the PDF signature.
        assertEquals("%PDF", new String(start, "US-ASCII"));
    }

    private static Ticket connectingTicket() {
        for (TicketSection section : tickets().getTicketCatalog().getTicketSections()) {
            for (Ticket ticket : section.tickets) {
                if (ticket instanceof ConnectingTicket) {
                    return ticket;
                }
            }
        }
        // A catalogue without a connecting ticket fails here instead of handing a null ticket to
        // the test.
        throw new AssertionError("no connecting ticket in the catalogue");
    }
}
