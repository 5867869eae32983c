/*
 * Drives the buy screen through the shared buy-flow base and checks what it shows and where its
 * buttons lead. The start station and the three home tiles are compared with the application's
 * state and tile provider. The favourites row is compared with the favourites list, and the
 * special-offer button with a fixed name. One test stores two cards, one with an expiry year of
 * 2020, and expects a notice naming that card's number. Others pick a start station by typing in
 * the station list, and check that onboarding starts once and not again after recreation.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavouritesTilesView;
import com.albedor.android.wemlin.tickets.ui.buy.station.NearbyStationsActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingActivity;

import org.junit.Test;

import java.util.List;

/** The buy screen: start station, home tiles, favourites, the special offer, onboarding. */
public class BuyScreenTest extends BuyFlowTestBase {

    @Test
    public void startStationTilesFavouritesAndOfferShow() {
        MainActivity main = openBuyScreen();

        // the device stands at Bern station
        assertEquals("Bern", text(main, R.id.startStationName));
        // The application's start station is checked as well as the label, so the model was set
        // and not only the text.
        assertEquals("8507000", tickets().startStation.id);
        // the three home tiles and the favourites are the catalogue's tickets
        List<TileConfiguration> home = tickets().getTileConfigurationProvider().getTileConfigurations("home");
        // Tiles match buttons by position: first to short trip, second to one zone, third to the
        // centre.
        assertEquals(home.get(0).label, text(main, R.id.select_ticket_short_trip_button));
        assertEquals(home.get(1).label, text(main, R.id.select_ticket_one_zone_button));
        assertEquals(home.get(2).label, text(main, R.id.select_ticket_to_center_button));
        ViewGroup favourites = (ViewGroup) main.findViewById(R.id.favouritesContainer);
        List<TileConfiguration> favouriteTiles = FavouritesTilesView.getFavourites();
        // One child button per favourite, in the list's order.
        assertEquals(favouriteTiles.size(), favourites.getChildCount());
        assertEquals(favouriteTiles.get(0).label, ((Button) favourites.getChildAt(0)).getText().toString());
        // the backend's special offer is a button with the offer's name
        Button offer = (Button) main.findViewById(R.id.select_ticket_special_tickets_button);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Zone ticket", offer.getText().toString());
    }

    @Test
    public void expiredStoredCardIsNoticed() throws Exception {
        // Expiry year 2020 is in the past and 2099 is not, so only the first card's number appears
        // in the message.
        tickets().getPaymentMethodStorage().addAlias(
                new FullCard("VIS", "alias-old", "4000 xxxx xxxx 0002", 2020, 5, "A Traveller"));
        tickets().getPaymentMethodStorage().addAlias(
                new FullCard("ECA", "alias-new", "5200 xxxx xxxx 0007", 2099, 1, "A Traveller"));
        MainActivity main = openBuyScreen();

        assertEquals(main.getString(R.string.expired_card_message, "4000 xxxx xxxx 0002"),
                text(main, R.id.notificationText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notificationHolder).getVisibility());
    }

    @Test
    public void startStationPickedInTheStationList() {
        MainActivity main = openBuyScreen();
        // Cleared so the next started activity is the picker opened by the change button.
        shadowOf(app).clearNextStartedActivities();

        click(main, R.id.startStationChangeButton);
        NearbyStationsActivity picker = next(NearbyStationsActivity.class);
        ListView stations = find(picker, ListView.class);
        // the stations near the device first; a name typed searches all stations
        assertEquals("Bern", ((StationInfo) stations.getItemAtPosition(0)).name);
        // Typing narrows the list to the single match "Wankdorf" out of all stations, not only the
        // nearby ones.
        find(picker, EditText.class).setText("wank");
        assertEquals(1, stations.getCount());
        stations.performItemClick(null, 0, 0);
        // The picker's result is handed back to the main screen by hand, which then shows the
        // picked station.
        returnResult(main, picker);

        assertEquals("Wankdorf", text(main, R.id.startStationName));
        // Besides the label, the application's startStationChanged flag must be true after a pick.
        assertTrue(tickets().startStationChanged);
    }

    @Test
    public void onboardingOpensOncePerVersion() {
        MainActivity main = openBuyScreen();
        // The first opening of the buy screen starts onboarding.
        OnboardingActivity onboarding = next(OnboardingActivity.class);
        onboarding.finish();
        shadowOf(app).clearNextStartedActivities();

        // Recreating runs the screen's start again; with onboarding already opened, no activity is
        // started this time.
        main.recreate();
        run(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
