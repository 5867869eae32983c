/*
 * Builds the main screen over a card ordered with MyTicketsTest.order and checks the multi-ride
 * section and the ticket's rear side. The first test turns on mfkConfirm, picks a start station
 * through the picker's result, and confirms activation. It then follows the app into the tickets
 * fragment, whose rear code starts with the order id and ride index 0. The second test activates
 * rides through the tickets request service, saves the returned purchases, and checks that the
 * rear labels each ride by its place and that the arrow swaps between them.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.assertShown;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.flipAndReadCode;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.order;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.run;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.texts;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.TicketsFragment;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The multi-ride cards section (drawer item 2): a bought card with its rides; activating a ride, after the confirmation the setting asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiCardFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void activatesARideAfterTheConfirmation() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        order(true);
        // mfkConfirm must make the activation button ask first; the test checks that no ride is
        // used before the dialog is confirmed.
        app.storage.putBoolean("mfkConfirm", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 2 is the multi-ride section; the cards are added after loading, so the test
        // waits for the holder to have children.
        activity.onNavigationDrawerItemSelected(2);
        run(100);
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.multicardsHolder);
        until(() -> cards.getChildCount() > 0);
        List<String> shown = texts(cards, new ArrayList<String>());
        // The list's toString is the failure message; the card must show 6, 1 and the class and
        // fare label.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("6", "1")) && shown.toString().contains("2. KL. ERWACHSENE"));

        // the start station is picked in the station picker the start station block opens
        activity.findViewById(R.id.startStationSelectButton).performClick();
        // The picker is started for a result, so a station is returned under result_station with
        // RESULT_OK, and its name must appear in the start station block.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_station",
                new StationInfo("8504300", "Biel/Bienne", "Biel/Bienne", 47.13223, 7.24245, "300")));
        run(100);
        assertTrue(texts(activity.findViewById(R.id.startStationName), new ArrayList<String>()).contains("Biel/Bienne"));

        // the card shows its description and the button that activates a ride; its code, validity and price below
        assertShown(cards.getChildAt(0).findViewById(R.id.multiCardTopDescription));
        assertShown(cards.getChildAt(0).findViewById(R.id.multicard_button_holder));
        // A width above 100 px shows that the bottom description is laid out and not collapsed.
        assertTrue(cards.getChildAt(0).findViewById(R.id.multicardBottomDescription).getWidth() > 100);
        cards.getChildAt(0).findViewById(R.id.multicard_button_holder).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirmation.getWindow().getDecorView(), new ArrayList<String>()).contains(activity.getString(R.string.mfk_activate_confirmation_message)));
        run(500);
        // Even after 500 ms with the dialog open, no ride has been used, so opening the dialog
        // alone does not activate.
        assertTrue(((MultiCardTicket) app.getPurchaseStorage().getPurchases().get(0).getFirstTicket()).getUsedRides().isEmpty());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming switches to the fragment tagged mbtFragment1, and the stored card now has one
        // used ride; the holder then shows BI and no longer 6.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("mbtFragment1") != null);
        MultiCardTicket card = (MultiCardTicket) app.getPurchaseStorage().getPurchases().get(0).getFirstTicket();
        assertEquals(1, card.getUsedRides().size());
        until(() -> texts(activity.findViewById(R.id.ticketsHolder), new ArrayList<String>()).contains("BI"));
        assertTrue(!texts(activity.findViewById(R.id.ticketsHolder), new ArrayList<String>()).contains("6"));

        // the card's rear shows the code of the activated ride
        TicketsFragment tickets = (TicketsFragment) activity.getSupportFragmentManager().findFragmentByTag("mbtFragment1");
        CardFlipView view = null;
        // The loop keeps the last child fragment whose root is a CardFlipView; other roots are
        // skipped.
        for (android.support.v4.app.Fragment page : tickets.getChildFragmentManager().getFragments()) {
            View root = page.getView();
            if (root instanceof CardFlipView) view = (CardFlipView) root;
        }
        String cardOrder = app.getPurchaseStorage().getPurchases().get(0).orderId;
        // The rear code starts with the card's order id and ride index 0, separated by pipes, and
        // the validity text fits on one line.
        assertTrue(flipAndReadCode(activity, view).startsWith(cardOrder + "|0|"));
        assertEquals(1, ((android.widget.TextView) view.getRearView().findViewById(R.id.ticketLayoutValidUntil)).getLineCount());
    }

    @Test
    public void theRearNumbersEachValidRideByItsPlaceAmongTheRides() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        String cardOrder = order(true);
        String code = ((MultiCardTicket) app.getTicketsRequestService().listTickets(cardOrder).purchases.get(0).getFirstTicket()).code2;
        app.getTicketsRequestService().activateTicket(code, "8504300", null);
        // The first activation's reply is dropped and only the second's purchases are saved, so
        // storage holds the card after both activations.
        app.getPurchaseStorage().savePurchases(app.getTicketsRequestService().activateTicket(code, "8504300", null).purchases);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is the tickets section; the wait also covers child fragments that exist
        // before their views do.
        activity.onNavigationDrawerItemSelected(1);
        run(100);
        TicketsFragment tickets = (TicketsFragment) activity.getSupportFragmentManager().findFragmentByTag("mbtFragment1");
        until(() -> !tickets.getChildFragmentManager().getFragments().isEmpty() && tickets.getChildFragmentManager().getFragments().get(0).getView() != null);
        CardFlipView view = (CardFlipView) tickets.getChildFragmentManager().getFragments().get(0).getView();

        // the rear opens on the older of the two valid rides, the first ride; the arrow goes to the second
        ShadowDialog.getLatestDialog().dismiss(); // the stand-in's welcome message
        // Index 0 in the code and the label "1." mark the first ride; the swap button then changes
        // the label to "2.".
        assertTrue(flipAndReadCode(activity, view).startsWith(cardOrder + "|0|"));
        android.widget.TextView ride = (android.widget.TextView) view.getRearView().findViewById(R.id.rearViewRideTextView);
        assertEquals("1. " + activity.getString(R.string.stamp), ride.getText().toString());
        assertShown(view.getRearView().findViewById(R.id.swapPrevoiousRideCode));
        view.getRearView().findViewById(R.id.swapPrevoiousRideCode).performClick();
        assertEquals("2. " + activity.getString(R.string.stamp), ride.getText().toString());
    }
}
