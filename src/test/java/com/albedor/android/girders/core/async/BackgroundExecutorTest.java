/*
 * Checks that work submitted to BackgroundExecutor runs on another thread. It also checks that
 * callbacks added to the returned future run on the main looper, for a result and for a thrown
 * exception alike. recorder asserts the current looper inside each callback and then stores the
 * outcome. idleUntil runs the main looper until enough outcomes have arrived.
 */
package com.albedor.android.girders.core.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Results and failures of background work reach their callback on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {
    private final List<Object> outcomes = new ArrayList<>();

    private FutureCallback<String> recorder() {
        return new FutureCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                outcomes.add(result);
            }

            @Override
            public void onFailure(final Throwable t) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                outcomes.add(t);
            }
        };
    }

    private void idleUntil(final int count) throws InterruptedException {
        // Tries at most 500 times with 10 ms sleeps, about 5 seconds, and returns early; the size
        // assertion that follows reports a timeout.
        for (int i = 0; i < 500 && outcomes.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callbackGetsResultOrFailureOnTheMainLooper() throws Exception {
        // get() blocks until the worker returns its own thread name, which must differ from the
        // test thread's name.
        final String worker = BackgroundExecutor.getInstance().submit(() -> Thread.currentThread().getName()).get();
        BackgroundExecutor.getInstance().submit(() -> "tickets").addCallback(recorder());
        idleUntil(1);
        assertEquals(1, outcomes.size());
        assertEquals("tickets", outcomes.get(0));
        assertNotEquals(Thread.currentThread().getName(), worker);

        final IOException failure = new IOException("offline");
        // The type argument is given explicitly because a lambda that only throws does not fix the
        // result type; assertSame then requires the same exception object, not a wrapper, to reach
        // onFailure.
        BackgroundExecutor.getInstance().<String>submit(() -> {
            throw failure;
        }).addCallback(recorder());
        idleUntil(2);
        assertEquals(2, outcomes.size());
        assertSame(failure, outcomes.get(1));
    }
}
