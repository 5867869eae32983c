/*
 * Goes from the settings section to the pass registration screen, where a wrong card number is
 * refused with nothing stored and a valid one is stored and finishes the screen. The test then
 * orders zero adult and one reduced ticket and accepts the confirmation that offers the stored
 * pass. It then reads the pass number and the half-price count from the last form sent to the
 * backend.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.swisspass.SwissPass;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * SwissPass registration from the settings: the name and the card number are checked, a valid pass is stored
 * and offered when half-fare tickets are ordered.
 */
public class SwissPassRegistrationTest extends BuyFlowTestBase {

    @Test
    public void wrongNumberIsRefusedAndAValidPassStoredAndOffered() {
        MainActivity main = openBuyScreen();
        // Drawer position 5 is settings; run(500) lets the section switch and layout finish, so
        // the button has a non-zero size.
        main.onNavigationDrawerItemSelected(5);
        run(500);
        View button = main.findViewById(R.id.settingsSwissPassButton);
        assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        // Clearing earlier recorded starts makes getNextStartedActivity return only the intent
        // from this click.
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.settingsSwissPassButton);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterSwissPassActivity.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start, so the screen is built from the captured intent;
        // setup() takes it through create, start and resume.
        ActivityController<RegisterSwissPassActivity> controller =
                Robolectric.buildActivity(RegisterSwissPassActivity.class, started).setup();
        RegisterSwissPassActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.registerSwissPassName)).setText("A Traveller");
        ((EditText) screen.findViewById(R.id.registerSwissPassNumber)).setText("1234567804");
        // The first number brings up the invalid-number message, the screen stays open, and after
        // pausing no pass is stored.
        click(screen, R.id.registerSwissPassRegisterButton);
        assertTrue(texts(screen).contains(screen.getString(R.string.invalid_swiss_pass_ckm_number)));
        assertFalse(screen.isFinishing());
        controller.pause();
        assertNull(tickets().getSwissPassManager().getSwissPass());

        // After resuming, the corrected number finishes the screen, and the stored pass equals the
        // entered name and number.
        controller.resume();
        ((EditText) screen.findViewById(R.id.registerSwissPassNumber)).setText("1234567803");
        click(screen, R.id.registerSwissPassRegisterButton);
        assertTrue(screen.isFinishing());
        controller.pause();
        assertEquals(new SwissPass("A Traveller", "1234567803"), tickets().getSwissPassManager().getSwissPass());

        // Acceptance is preset so registration is skipped, and the stored counts select zero adult
        // and one reduced ticket on the order screen.
        tickets().getRegistrationSettings().preferences.putBoolean("registrationAccept", true);
        tickets().storage.putInt(OrderOverviewActivity.CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS, 0);
        tickets().storage.putInt(OrderOverviewActivity.CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS, 1);
        main.onNavigationDrawerItemSelected(0);
        run(500);
        click(main, R.id.select_ticket_short_trip_button);
        OrderOverviewActivity overview = next(OrderOverviewActivity.class);
        click(overview, R.id.order_buy_button);
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pass confirmation title must be visible, and its positive button continues the
        // order.
        assertTrue(texts(overview).contains(overview.getString(R.string.swiss_pass_confirm_title)));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Running the scheduler carries the order into payment, which ends in a LinkageError; the
        // form sent before that holds the pass number and one half-price ticket.
        assertThrows(LinkageError.class, () -> run(1000));
        assertEquals("1234567803", backend.lastForm().get("swissPassNumbers"));
        assertEquals("1", backend.lastForm().get("numOfHalfPriceTickets"));
    }
}
