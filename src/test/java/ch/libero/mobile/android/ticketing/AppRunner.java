package ch.libero.mobile.android.ticketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.typesafe.config.ConfigFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric as a user runs it: the launcher activity of the manifest, then
 * every activity the app starts, while the main looper runs (its clock moving on) and the
 * background threads work.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * Makes the app read its configuration again and build its services anew: call after the
     * stand-in rule (StandIn) has pointed the configuration at the stand-in.
     */
    public static void useStandIn() {
        // Both resets are needed for the app to read the configuration again and to build its
        // services anew.
        TicketsApplication.getInstance2().resetCache();
        TicketsApplication.getInstance2().resetServices();
    }

    /**
     * Sets a key of the app's configuration (as a system property, which overrides the file)
     * and makes the app read its configuration again.
     */
    public static void setConfig(String key, String value) {
        // The property stays set for the rest of the JVM, so later tests see it unless it is
        // cleared.
        System.setProperty(key, value);
        // ConfigFactory caches the configuration it loaded; without invalidating it, a property
        // set now would not be seen.
        ConfigFactory.invalidateCaches();
        ConfigManager.clearCache();
        TicketsApplication.getInstance2().resetCache();
    }

    /**
     * Starts the launcher activity of the manifest and follows the app until it shows an
     * activity of the given class.
     */
    public static Activity launch(String untilClassName) {
        return follow(start(launcherIntent()), untilClassName);
    }

    /**
     * The intent a launcher starts the app with (the manifest's launcher activity).
     */
    public static Intent launcherIntent() {
        Application application = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity; start
        // then throws.
        return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    }

    public static Activity start(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app for up to 20 s (app time), starting each activity it asks for, until an
     * activity of the given class is shown; returns the last activity shown.
     */
    public static Activity follow(Activity current, String untilClassName) {
        // 400 steps of 50 ms make the 20 s. When the class never shows, the last activity comes
        // back anyway, so callers must check its class.
        for (int step = 0; step < 400 && !current.getClass().getName().equals(untilClassName); step++) {
            run(50);
            // getNextStartedActivity takes the intent off the queue; one without a component is
            // dropped and never started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
            }
        }
        // Another 500 ms lets the activity that was reached finish its first work.
        run(500);
        return current;
    }

    /**
     * Lets the main looper run for the given time while the background threads work.
     */
    public static void run(long millis) {
        // Time moves in 10 ms slices, so a value that is not a multiple of 10 rounds up: run(15)
        // runs 20 ms. run(50) is 5 slices with about 10 ms of real sleep.
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short real sleep gives background threads time to post their results to the
                // main looper.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs the tasks due now without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts shown on the screen: those of the activity, then those of the dialog over it.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Only the latest dialog counts, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, whether it is GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; texts come in depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window as it is laid out on the screen, with the dialog shown over it.
     */
    public static Bitmap draw(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activity is drawn at the exact screen width and height.
        drawAt(activity.getWindow().getDecorView(), canvas, width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // 0x99000000 is black at alpha 153 of 255, about 60 %, dimming the activity under the
            // dialog.
            canvas.drawColor(0x99000000);
            View decor = dialog.getWindow().getDecorView();
            // The dialog is measured first, at 90 % of the width, so its height is known before it
            // is centred.
            decor.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // width / 20 is half of the 10 % left over: at width 1080 the dialog is 972 wide and
            // starts at 54.
            canvas.translate(width / 20, (height - decor.getMeasuredHeight()) / 2);
            // drawAt measures again with the same specs, so the height matches the one used to
            // centre it.
            drawAt(decor, canvas, width * 9 / 10, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        return bitmap;
    }

    private static void drawAt(View view, Canvas canvas, int width, int heightSpec) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        // Each view is laid out at (0, 0); the canvas translation alone places the dialog.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }

    public static void savePng(Activity activity, File file) throws IOException {
        // Creates missing parent directories before the file is opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
