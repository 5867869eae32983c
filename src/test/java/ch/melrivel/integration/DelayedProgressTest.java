/*
 * Tests DelayedProgress on a plain Robolectric activity by advancing the main looper by hand. A
 * show request takes effect once the looper runs. A hide request takes effect only after 300 ms of
 * looper time. A show request made inside that window keeps the same dialog showing.
 */
package ch.melrivel.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedProgressTest {
    private DelayedProgress progress;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        progress = new DelayedProgress(activity, "Please wait");
    }

    @Test
    public void showsOnTheMainThreadAndHidesOnlyAfterTheDelay() {
        progress.requestShow();
        // Showing happens through the main looper, so the dialog appears only once the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.dialog.isShowing());

        progress.requestHide();
        // At 299 ms the dialog still shows, and one more millisecond reaches 300 and hides it,
        // which pins the delay at exactly 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(progress.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(progress.dialog.isShowing());
    }

    @Test
    public void aShowDuringTheHideDelayKeepsTheSameIndicator() {
        progress.requestShow();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog shown = progress.dialog;

        progress.requestHide();
        // A show request 100 ms into the delay, followed by a full second, covers the moment the
        // hide would have fired, yet the same dialog is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        progress.requestShow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, progress.dialog);
        assertTrue(shown.isShowing());
    }
}
