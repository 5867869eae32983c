/*
 * Builds a PaymentProcess on a plain activity and uses its controller as the
 * MelrivelPaymentClient. A listener on the process records each state it reports. showNetworkError
 * calls onAuthStateChanged, runs the main looper so the dialog appears, and returns the most
 * recent AlertDialog. The tests then press cancel or back and check which state, if any, the
 * process reported, and whether the dialog is still showing.
 */
package ch.melrivel.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.api.client.Credential;
import ch.api.client.PaymentItem;
import ch.api.client.RequestParams;
import ch.api.client.SessionState;
import ch.api.client.process.DisplayContext;
import ch.api.client.process.PaymentProcess;
import ch.api.client.process.ProcessListener;
import ch.api.client.resources.NetworkErrorResources;
import ch.api.client.resources.NetworkErrorTexts;

/**
 * The network error dialog of a payment (ConfirmDialogTask). Its host, the payment client, can
 * only be created with its string table left unread (ShadowMelrivelPaymentClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMelrivelPaymentClient.class)
public class NetworkErrorDialogTest {
    private Activity activity;
    private MelrivelPaymentClient client;
    /**
     * One entry per onStateChanged call, holding the controller's state at that moment.
     */
    private final List<SessionState> states = new ArrayList<SessionState>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentProcess process = new PaymentProcess(new DisplayContext(new NetworkErrorTexts(), activity),
                new RequestParams("merchant", "order-1", "CHF", 350, "sign", new HashMap<String, String>()),
                Credential.of(PaymentItem.VISA, PaymentItem.MASTER_CARD));
        process.listeners.add(new ProcessListener() {
            public void onStateChanged(PaymentProcess source) {
                states.add(source.controller.state);
            }
        });
        // The cast relies on this process's controller being the payment client; the shadow in
        // Config is what allows the client to be built at all.
        client = (MelrivelPaymentClient) process.controller;
    }

    private AlertDialog showNetworkError(boolean showCancel) {
        // The flag decides whether the dialog offers cancel: with false the negative button is
        // gone, as the second test checks.
        client.onAuthStateChanged(showCancel);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void cancelEndsThePaymentAsCancelled() {
        AlertDialog dialog = showNetworkError(true);
        // The title and the positive retry button come from NetworkErrorResources strings, read
        // through the activity.
        assertEquals(activity.getString(NetworkErrorResources.Strings.nw_error_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(NetworkErrorResources.Strings.nw_error_button_retry),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The client's own state and the listener agree, with exactly one change reported, to
        // CANCELLED.
        assertEquals(SessionState.CANCELLED, client.state);
        assertEquals(1, states.size());
        assertEquals(SessionState.CANCELLED, states.get(0));
    }

    @Test
    public void backCancelsOnlyWhenTheDialogOffersCancel() {
        AlertDialog retryOnly = showNetworkError(false);
        assertEquals(View.GONE, retryOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back on the retry-only dialog does nothing: it keeps showing and reports no state.
        retryOnly.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(retryOnly.isShowing());
        assertTrue(states.isEmpty());
        retryOnly.dismiss();

        AlertDialog withCancel = showNetworkError(true);
        // With cancel offered, back closes the dialog and CANCELLED becomes the first recorded
        // state, since the retry-only dialog reported none.
        withCancel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(withCancel.isShowing());
        assertEquals(SessionState.CANCELLED, states.get(0));
    }
}
