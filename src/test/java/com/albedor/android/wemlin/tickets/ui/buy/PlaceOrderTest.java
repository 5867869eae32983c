/*
 * Drives the buy flow from the short-trip order overview up to the start of payment, using the
 * helpers and the recorded backend of BuyFlowTestBase. One test goes through the registration
 * screen, where an empty or malformed e-mail is refused before a valid one returns RESULT_OK. The
 * other pre-accepts registration and stores a card, so the payment chooser opens instead. Both
 * tests hand the child screen's result back to the overview, expect a LinkageError, and read the
 * last backend form to show that the order was created.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.ui.buy.payment.PaymentChooserActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Placing the order: registration, the order at the backend and the hand-off to PaymentProcessor.
 * The payment then stops at the payment library's first hidden string table (README, payment).
 */
public class PlaceOrderTest extends BuyFlowTestBase {

    @Test
    public void registeredOrderIsCreatedAndHandedToThePayment() {
        // Registration has not been accepted in this test, so the buy button must lead to the
        // registration screen.
        OrderOverviewActivity overview = openShortTripOrder();

        click(overview, R.id.order_buy_button);
        RegistrationActivity registration = next(RegistrationActivity.class);
        ((CompoundButton) registration.findViewById(R.id.registerAcceptSwitch)).setChecked(true);
        ((CompoundButton) registration.findViewById(R.id.registerEmailSwitch)).setChecked(true);
        EditText email = (EditText) registration.findViewById(R.id.registerEmailEditText);
        // An empty address gives the empty-address error, and an address with no dot after the @
        // gives the invalid-address error; the screen stays open through both clicks.
        email.setText("");
        click(registration, R.id.registerButton);
        assertEquals(registration.getString(R.string.registration_email_error_empty), email.getError().toString());
        email.setText("traveller@example");
        click(registration, R.id.registerButton);
        assertEquals(registration.getString(R.string.registration_email_error_invalid), email.getError().toString());
        assertFalse(registration.isFinishing());
        email.setText("traveller@example.org");
        click(registration, R.id.registerButton);
        // Only the valid address finishes the screen with RESULT_OK, the result handed to the
        // overview below.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        assertPaymentStarted(overview, registration);
        // The form must carry createOrder as "true" and the entered address, and the accept switch
        // must now be persisted in the registration settings.
        Map<String, String> order = backend.lastForm();
        assertEquals("true", order.get("createOrder"));
        assertEquals("traveller@example.org", order.get("email"));
        assertTrue(tickets().getRegistrationSettings().isRegistrationAccepted());
    }

    @Test
    public void storedCardsAreOfferedAndTheChosenOnePays() throws Exception {
        // Acceptance stored up front skips registration, and the stored card alias makes the buy
        // button open the payment chooser.
        tickets().getRegistrationSettings().preferences.putBoolean("registrationAccept", true);
        tickets().getPaymentMethodStorage().addAlias(
                new FullCard("VIS", "alias-1", "4000 xxxx xxxx 0002", 2099, 5, "A Traveller"));
        OrderOverviewActivity overview = openShortTripOrder();

        click(overview, R.id.order_buy_button);
        PaymentChooserActivity chooser = next(PaymentChooserActivity.class);
        ListView methods = find(chooser, ListView.class);
        // the stored card, then a new payment method
        assertEquals(2, methods.getCount());
        assertEquals("alias-1", ((CardBase) methods.getItemAtPosition(0)).alias);
        methods.performItemClick(null, 0, 0);

        // The trace must show OrderOverviewActivity.pay, so the stop came from the chosen card's
        // payment path, and the order was created before it.
        LinkageError stop = assertThrows(LinkageError.class, () -> returnResult(overview, chooser));
        assertTrue(trace(stop).contains("OrderOverviewActivity.pay"));
        assertEquals("true", backend.lastForm().get("createOrder"));
    }

    private OrderOverviewActivity openShortTripOrder() {
        MainActivity main = openBuyScreen();
        click(main, R.id.select_ticket_short_trip_button);
        return next(OrderOverviewActivity.class);
    }

    /** The payment starts once the registration is back; it stops in the payment library. */
    private void assertPaymentStarted(OrderOverviewActivity overview, Activity registration) {
        // The trace is passed as the failure message, so an error from elsewhere shows its origin;
        // PaymentProcessor.startPayment must be on the stack.
        LinkageError stop = assertThrows(LinkageError.class, () -> returnResult(overview, registration));
        assertTrue(trace(stop), trace(stop).contains("PaymentProcessor.startPayment"));
    }

    /**
     * Prints the whole stack trace, causes included, into a string that the tests search for
     * method names.
     */
    private static String trace(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
