/*
 * Each test builds a PaymentProcess in one of four ways and hands the construction to
 * assertStopsAtStringTableOf. That helper expects a LinkageError that names the class whose static
 * initializer failed. The JVM raises ExceptionInInitializerError on the first failed
 * initialization of a class and NoClassDefFoundError on each later use in the same JVM. Test order
 * is not fixed, so the helper accepts either form.
 */
package ch.api.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.api.client.BaseResult;
import ch.api.client.Credential;
import ch.api.client.Descriptor;
import ch.api.client.DetailedResult;
import ch.api.client.PaymentItem;
import ch.api.client.RequestParams;
import ch.api.client.resources.NetworkErrorTexts;

/**
 * The payment jobs as OrderOverviewActivity.pay and PaymentProcessor.startPayment build them: each
 * stops at the first hidden string table it loads (the table's decoder in the class's static
 * initializer).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Three tests expect this class, so in one JVM only the first of them to run can see the
     * initializer error itself.
     */
    private static final String CLIENT = "ch.melrivel.integration.MelrivelPaymentClient";

    private DisplayContext display;
    private Map<String, String> properties;
    private RequestParams params;

    @Before
    public void setUp() {
        // A real activity under Robolectric gives DisplayContext a working context for each test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        display = new DisplayContext(new NetworkErrorTexts(), activity);
        properties = new HashMap<String, String>();
        properties.put("customTheme", "default");
        properties.put("melrivelForceWebAlias", "yes");
        params = new RequestParams("merchant", "order-1", "CHF", 350, "sign", properties);
    }

    @Test
    public void newCardPaymentStopsAtTheClientsStringTable() {
        // A new-card payment limited to two card brands.
        assertStopsAtStringTableOf(CLIENT, new ThrowingRunnable() {
            public void run() {
                new PaymentProcess(display, params, Credential.of(PaymentItem.VISA, PaymentItem.MASTER_CARD));
            }
        });
    }

    /** OrderOverviewActivity.pay turns a stored card into a DetailedResult before it starts the payment. */
    @Test
    public void storedCardPaymentStopsAtTheCardResultsStringTable() {
        assertStopsAtStringTableOf("ch.api.client.DetailedResult", new ThrowingRunnable() {
            public void run() {
                // The argument is built before the constructor runs, so loading DetailedResult
                // fails before PaymentProcess is reached.
                new PaymentProcess(display, params, new DetailedResult(PaymentItem.fromValue("VIS"), "alias", "4000xxxxxxxx0002", 2027, 5, "A Holder"));
            }
        });
    }

    /** A stored Melrivel alias limits the process to the app switch. */
    @Test
    public void melrivelAppSwitchStopsAtTheClientsStringTable() {
        assertStopsAtStringTableOf(CLIENT, new ThrowingRunnable() {
            public void run() {
                new PaymentProcess(display, params, new BaseResult(PaymentItem.MELRIVEL, "alias"));
            }
        });
    }

    @Test
    public void registrationWithoutPayingStopsAtTheClientsStringTable() {
        assertStopsAtStringTableOf(CLIENT, new ThrowingRunnable() {
            public void run() {
                // Registration without paying uses a Descriptor, which has no order or amount, in
                // place of RequestParams.
                new PaymentProcess(display, new Descriptor("merchant", "CHF", Credential.of(PaymentItem.VISA, PaymentItem.MASTER_CARD), properties));
            }
        });
    }

    /** The first load fails in the table's decoder; later loads report the class as uninitialised. */
    private static void assertStopsAtStringTableOf(String className, ThrowingRunnable job) {
        // Any other throwable, or none at all, fails the test here.
        LinkageError error = assertThrows(LinkageError.class, job);
        if (error instanceof ExceptionInInitializerError) {
            // The top frame of the cause must be the static initializer (<clinit>) of the expected
            // class, which shows the failure began there.
            StackTraceElement top = error.getCause().getStackTrace()[0];
            assertTrue(error.getCause() instanceof ArrayIndexOutOfBoundsException);
            assertEquals(className, top.getClassName());
            assertEquals("<clinit>", top.getMethodName());
        } else {
            // The error message is passed along so that a failing assertion shows it. The name
            // must appear in the message of the NoClassDefFoundError.
            assertTrue(error.getMessage(), error instanceof NoClassDefFoundError && error.getMessage().contains(className));
        }
    }
}
