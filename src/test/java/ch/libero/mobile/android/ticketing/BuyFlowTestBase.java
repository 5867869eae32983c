/*
 * Base class for buy-flow tests. It starts one backend per test class on a free port, publishes
 * that port as the system property backend.port, and makes Typesafe Config read it again. Before
 * each test it makes the Robolectric application the BaseApplication instance, grants location
 * permissions and sets a last known GPS fix at Bern. Subclasses call openBuyScreen, then step on
 * with next, click, clickText and returnResult; each of these lets the main looper run for a fixed
 * time through run, so background work can finish first. The screens map links every started
 * activity to its controller, which returnResult uses to pause, resume and destroy them.
 */
package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.buy.SpecialButton;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingActivity;

import com.typesafe.config.ConfigFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Backend;

/**
 * The buy flow as a user runs it: the app (App) on the backend stand-in, the device at Bern
 * station, each screen started from the one before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public abstract class BuyFlowTestBase {

    protected static Backend backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the backend choose a free port, which port() then reports.
        backend = Backend.start(0);
        // The chosen port goes into a system property, and the cache invalidation that follows
        // makes Typesafe Config read it fresh.
        System.setProperty("backend.port", String.valueOf(backend.port()));
        // Typesafe Config keeps the system properties it read
        ConfigFactory.invalidateCaches();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Cleared so that a later test class does not pick up the port of this stopped backend.
        System.clearProperty("backend.port");
    }

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // Code that reaches the application through BaseApplication.instance then gets this test's
        // application.
        BaseApplication.instance = (BaseApplication) app;
        // Cached config values are dropped so this test reads the configuration again.
        ConfigManager.clearCache();
        // Registers the data directory with 1000 blocks in total, 1000 free and 1000 available, so
        // the device reports free storage there.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Granted ahead of time so location reads succeed without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location bern = new Location(LocationManager.GPS_PROVIDER);
        bern.setLatitude(46.9488);
        bern.setLongitude(7.4391);
        bern.setTime(System.currentTimeMillis());
        // Any last-known-location query on the GPS provider now returns this Bern fix, stamped
        // with the current time.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, bern);
    }

    protected static TicketsApplication tickets() {
        return TicketsApplication.getInstance2();
    }

    /** The screens started, with the controllers that drive their lifecycle. */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

    /** The main screen on its buy section, once the start station is found. */
    protected MainActivity openBuyScreen() {
        // setup() runs create, start, postCreate, resume and visible; the 1500 ms that follow give
        // the start station lookup time to finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.put(controller.get(), controller);
        run(1500);
        return controller.get();
    }

    /** Lets the main looper run while the background threads work. */
    protected static void run(long millis) {
        AppRunner.run(millis);
    }

    /**
     * Starts the activity the app asked for next, which must be of the given class (the
     * onboarding, which the buy screen opens until it was seen, is passed over).
     */
    protected <T extends Activity> T next(Class<T> type) {
        // Each call takes the oldest started intent off the queue, so the intents are consumed in
        // the order the app started them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Onboarding intents are dropped unless onboarding itself is expected; a null ends the
        // loop, and the assertion below then reports that nothing was started.
        while (intent != null && type != OnboardingActivity.class
                && OnboardingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // an activity that finishes in onCreate is not started
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            // These are the lifecycle steps that setup() would run. Only activities that get this
            // far enter screens, so only these can later be passed to returnResult.
            controller.start().postCreate(null).resume().visible();
            screens.put(controller.get(), controller);
        }
        run(1000);
        // The activity is returned even when it finished during onCreate, so the caller can still
        // read its result.
        return controller.get();
    }

    /** Closes the child and hands its result back to the activity that started it, which then resumes. */
    protected void returnResult(Activity parent, Activity child) {
        // Takes the parent's next recorded startActivityForResult call, so the parent must have
        // started the child for a result and that entry must not have been taken before.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        // Pauses the parent, then pauses, stops and destroys the child and drops it from screens,
        // then delivers the result, and only then resumes the parent. Both activities must be in
        // screens.
        screens.get(parent).pause();
        screens.remove(child).pause().stop().destroy();
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        screens.get(parent).resume();
        run(1000);
    }

    /**
     * The id must exist in the activity's current layout; the 500 ms run lets work triggered by
     * the click proceed.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(500);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts shown by the activity and the dialog over it. */
    protected static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity);
    }

    /**
     * Searches below the content view only; the content view itself is never matched.
     */
    protected static <T extends View> T find(Activity activity, Class<T> type) {
        return find((ViewGroup) activity.findViewById(android.R.id.content), type);
    }

    /**
     * Depth-first in child order: a child is tested before its descendants, and earlier siblings'
     * subtrees are searched fully before later siblings. Returns null when nothing matches.
     */
    protected static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String buyButtonText(OrderOverviewActivity overview) {
        // The buy button's label lives in the TextView held inside SpecialButton.
        return ((SpecialButton) overview.findViewById(R.id.order_buy_button)).getTextView().getText().toString();
    }

    /** Clicks the visible view showing the given text. */
    protected static void clickText(Activity activity, String text) {
        // The assertion message names the missing text when the search returns null.
        View view = withText(activity.findViewById(android.R.id.content), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        run(500);
    }

    private static View withText(View view, String text) {
        // A view that is invisible or gone is skipped together with its whole subtree, so text
        // under a hidden parent is never clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches only on exact string equality, and the first hit in depth-first order wins,
        // which may be the starting view itself.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
