/*
 * Launches the main screen through AppRunner and checks the start section, every drawer item, back
 * navigation, the home button, the section chosen by start extras, and the one-time server
 * message. Some tests turn multi-ride cards off with AppRunner.setConfig, and tearDown undoes that
 * so the setting does not leak into later tests. The open and sectionFor helpers run the scheduler
 * after acting, so fragment switches and screen starts have happened before the assertions read
 * them.
 */
package com.albedor.android.wemlin.tickets.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardFragment;
import com.albedor.android.wemlin.tickets.ui.settings.AboutActivity;
import com.albedor.android.wemlin.tickets.ui.settings.SettingsFragment;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardChooserActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MulticardTakeActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.TicketsFragment;
import com.typesafe.config.ConfigFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;

import ch.libero.mobile.android.ticketing.AppRunner;

/**
 * The app start, the drawer and the server messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        AppRunner.useStandIn();
    }

    @After
    public void tearDown() {
        // Clears the multi-ride flag and drops ConfigFactory's cached config, so the next test
        // parses its config afresh.
        System.clearProperty("multiRideCard.enabled");
        ConfigFactory.invalidateCaches();
    }

    private static MainActivity launch() {
        // Starts the activity by class name; the cast holds because MainActivity is what is named.
        return (MainActivity) AppRunner.launch(MainActivity.class.getName());
    }

    @Test
    public void theAppStartsThroughTheSplashOnTheBuySectionWithTheDrawer() {
        MainActivity main = launch();

        // At start, the container holds the buy section under the buy tab title, and the drawer
        // lists eight items while multi-ride cards are enabled.
        assertTrue(main.fragmentManager.findFragmentById(R.id.container) instanceof SelectTicketFragment);
        assertEquals(main.getString(R.string.tab_buy), main.getTitle().toString());
        assertEquals(8, ((ListView) main.navigationDrawer.getView()).getCount());

        // back goes to the section before, and from the first one leaves the main screen
        main.onNavigationDrawerItemSelected(1);
        // run(200) lets the switch to section 1 settle; the first back returns to buy without
        // finishing, and the second finishes the activity.
        AppRunner.run(200);
        main.onBackPressed();
        assertTrue(main.fragmentManager.findFragmentById(R.id.container) instanceof SelectTicketFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Selects each drawer item and returns what it opened: the fragment class and title, or the
     * started activity class.
     */
    private static String open(MainActivity main, int position) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Only intents fired by this tap should be read below, so earlier recorded starts are
        // dropped first.
        application.clearNextStartedActivities();
        ListView list = (ListView) main.navigationDrawer.getView();
        // The click gets a real row view from the adapter, as a user tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRunner.run(200);
        // screens are started by class; the permission requests of the buy section are not screens
        for (Intent started = application.getNextStartedActivity(); started != null; started = application.getNextStartedActivity()) {
            // Intents without an explicit component are skipped, so the first intent that names a
            // class is reported.
            if (started.getComponent() != null) {
                return started.getComponent().getClassName();
            }
        }
        // If no screen was started, the item switched sections, so the result is the fragment
        // class plus title, e.g. SettingsFragment and the settings title for position 5.
        return main.fragmentManager.findFragmentById(R.id.container).getClass().getName() + " " + main.getTitle();
    }

    @Test
    public void eachDrawerItemOpensItsSectionOrScreenAndTheCardItemsGoWhenCardsAreOff() {
        // a user who has seen the onboarding (the buy section opens it otherwise)
        TicketsApplication app = TicketsApplication.getInstance2();
        // Marking the current version as seen makes open(main, 0) report the buy fragment rather
        // than a started screen.
        app.storage.putString("hasSeenOnBoardingVersion", app.getVersionName());
        MainActivity main = launch();
        assertEquals(SelectTicketFragment.class.getName() + " " + main.getString(R.string.tab_buy), open(main, 0));
        assertEquals(TicketsFragment.class.getName() + " " + main.getString(R.string.current_ticket), open(main, 1));
        assertEquals(MultiCardFragment.class.getName() + " " + main.getString(R.string.mfk), open(main, 2));
        // Positions 3, 4, 6 and 7 start activities; positions 0, 1, 2 and 5 swap the fragment in
        // the container.
        assertEquals(MultiCardChooserActivity.class.getName(), open(main, 3));
        assertEquals(MulticardTakeActivity.class.getName(), open(main, 4));
        assertEquals(SettingsFragment.class.getName() + " " + main.getString(R.string.settings), open(main, 5));
        assertEquals(AboutActivity.class.getName(), open(main, 6));
        assertEquals(TermsActivity.class.getName(), open(main, 7));

        // With cards disabled, a freshly started main screen has five items; the three card items
        // are gone, so settings, about and terms move from 5, 6 and 7 to 2, 3 and 4.
        AppRunner.setConfig("multiRideCard.enabled", "false");
        main = (MainActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.run(500);
        assertEquals(5, ((ListView) main.navigationDrawer.getView()).getCount());
        assertEquals(SettingsFragment.class.getName() + " " + main.getString(R.string.settings), open(main, 2));
        assertEquals(AboutActivity.class.getName(), open(main, 3));
        assertEquals(TermsActivity.class.getName(), open(main, 4));
    }

    /**
     * Lets the drawer slide for a second, drawing the screen as it goes (it moves as it is drawn).
     */
    private static void slide(MainActivity main) {
        // Twenty draws 50 ms apart make up the second.
        for (int frame = 0; frame < 20; frame++) {
            AppRunner.draw(main);
            AppRunner.run(50);
        }
    }

    @Test
    public void theHomeButtonOpensTheDrawerOverWhichTheAppNameShows() {
        MainActivity main = launch();
        // The server message dialog shown at start is closed first, so it does not sit over the
        // drawer.
        ShadowDialog.getLatestDialog().dismiss();

        // Home must be handled; with the drawer open the action bar shows the in-app name, and a
        // second home press restores the buy tab title.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        slide(main);
        assertTrue(main.navigationDrawer.isDrawerOpen());
        assertEquals(main.getString(R.string.in_app_name), main.getSupportActionBar().getTitle().toString());

        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(main);
        assertEquals(main.getString(R.string.tab_buy), main.getSupportActionBar().getTitle().toString());
    }

    /**
     * Opens the main screen as another screen does, with the given extra, and names the section
     * it shows.
     */
    private static String sectionFor(String extra, Serializable value) {
        // Each call also passes showMessages as false, and run(200) lets the requested section
        // commit before the container is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(extra, value).putExtra("showMessages", false);
        MainActivity main = (MainActivity) AppRunner.start(intent);
        AppRunner.run(200);
        return main.fragmentManager.findFragmentById(R.id.container).getClass().getName();
    }

    @Test
    public void theExtrasOtherScreensSendOpenTheirSectionAlsoWhenCardsAreOff() {
        TicketsApplication app = TicketsApplication.getInstance2();
        app.storage.putString("hasSeenOnBoardingVersion", app.getVersionName());
        // An order id or the no-order flag both lead to multi-ride cards; startSettingsFragment
        // true leads to settings, and false falls back to buy unless startOnMfkScreen is stored.
        assertEquals(MultiCardFragment.class.getName(), sectionFor("startMfkActivity", "ORD1001"));
        assertEquals(MultiCardFragment.class.getName(), sectionFor("startMfkActivityNoOrder", true));
        assertEquals(SettingsFragment.class.getName(), sectionFor("startSettingsFragment", true));
        assertEquals(SelectTicketFragment.class.getName(), sectionFor("startSettingsFragment", false));
        app.storage.putBoolean("startOnMfkScreen", true); // the setting "start on the multi-ride card screen"
        assertEquals(MultiCardFragment.class.getName(), sectionFor("startSettingsFragment", false));

        AppRunner.setConfig("multiRideCard.enabled", "false");
        // With cards disabled, the settings extra still reaches settings.
        assertEquals(SettingsFragment.class.getName(), sectionFor("startSettingsFragment", true));
    }

    @Test
    public void anUnseenServerMessageForThisVersionIsShownAsADialogOnce() {
        MainActivity main = launch();

        // the feed has three: one for every version, one for another version, one no longer active
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Of the three feed entries, exactly one dialog appears, and its text is visible.
        assertEquals(1, shown.size());
        assertTrue(AppRunner.visibleTexts(main).contains("Willkommen"));

        // its button marks it as seen, so the next start shows nothing
        ((AlertDialog) shown.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, a second start adds no dialog, so the total stays at one.
        AppRunner.run(100);
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.run(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
