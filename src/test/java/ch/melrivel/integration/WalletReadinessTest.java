/*
 * Builds a payment process that accepts VISA only on a plain activity, and uses its controller as
 * the payment client. The client is then asked about readiness through onPayload and onLogin, each
 * time with a Payload that records which of its two callbacks ran. No looper is run between the
 * call and the assertions, so the single "unavailable" answer must be delivered within the call
 * itself.
 */
package ch.melrivel.integration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ch.api.client.Credential;
import ch.api.client.PaymentItem;
import ch.api.client.RequestParams;
import ch.api.client.process.DisplayContext;
import ch.api.client.process.PaymentProcess;
import ch.api.client.resources.NetworkErrorTexts;

/**
 * Google Pay and Samsung Pay readiness, asked of the payment client (created with its string
 * table left unread, ShadowMelrivelPaymentClient): neither wallet is available here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMelrivelPaymentClient.class)
public class WalletReadinessTest {
    private MelrivelPaymentClient client;
    /**
     * Filled by the payload's callbacks; JUnit creates a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<String>();
    private final Payload payload = new Payload() {
        public void onAvailable() {
            answers.add("available");
        }

        public void onUnavailable() {
            answers.add("unavailable");
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = (MelrivelPaymentClient) new PaymentProcess(new DisplayContext(new NetworkErrorTexts(), activity),
                new RequestParams("merchant", "order-1", "CHF", 350, "sign", new HashMap<String, String>()),
                Credential.of(PaymentItem.VISA)).controller;
    }

    @Test
    public void googlePayIsNotAvailable() {
        // Exactly one answer means the client did not call both callbacks, and did not call either
        // one twice.
        client.onPayload(payload);
        assertEquals(1, answers.size());
        assertEquals("unavailable", answers.get(0));
    }

    @Test
    public void samsungPayIsNotAvailable() {
        // The same Payload object is reused here, and it must again receive exactly one
        // "unavailable" answer.
        client.onLogin(payload);
        assertEquals(1, answers.size());
        assertEquals("unavailable", answers.get(0));
    }
}
