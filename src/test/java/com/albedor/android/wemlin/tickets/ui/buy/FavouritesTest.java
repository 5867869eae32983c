/*
 * Exercises editing favourite and home tiles. One test fills the second favourite slot by
 * searching a station and names it in a dialog. It checks the label on screen and in the tile
 * store, then resets the slot through the long-click action list and expects the original label
 * back. The other test opens tile settings and picks the first zone ticket for the first home
 * tile. It hands the chooser's result back by hand, confirms a dialog, and expects the tile's
 * ticket type and the buy screen's button text to follow.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.settings.SelectFavoriteTicketActivity;
import com.albedor.android.wemlin.tickets.ui.settings.TileSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Favourite tiles: another favourite chosen and named, a tile reset, another ticket for a tile. */
public class FavouritesTest extends BuyFlowTestBase {

    @Test
    public void favouriteChosenNamedAndReset() {
        MainActivity main = openBuyScreen();
        shadowOf(app).clearNextStartedActivities();
        ViewGroup row = (ViewGroup) main.findViewById(R.id.favouritesContainer);
        // The second slot's label before any change, kept to check the reset at the end.
        String emptyLabel = ((Button) row.getChildAt(1)).getText().toString();

        row.getChildAt(1).performClick();
        StationsActivity stations = next(StationsActivity.class);
        // Typing filters to stations matching the text; the first match is taken.
        find(stations, EditText.class).setText("thun");
        find(stations, ListView.class).performItemClick(null, 0, 0);
        returnResult(main, stations);
        // Returning the station opens a naming dialog, which is the latest dialog shown.
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.editText)).setText("Office");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);

        // The row is looked up again rather than reusing the earlier reference.
        row = (ViewGroup) main.findViewById(R.id.favouritesContainer);
        assertEquals("Office", ((Button) row.getChildAt(1)).getText().toString());
        // Index 1 of the stored favorites matches the second child in the row, so the store keeps
        // slot positions.
        assertEquals("Office", tickets().getTileConfigurationStore().loadTiles("favorites").get(1).label);

        row.getChildAt(1).performLongClick();
        run(500);
        // The long-click action list lives in its own window, so it is searched in the last view
        // the window manager added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView actions = find((ViewGroup) windows.get(windows.size() - 1), ListView.class);
        // Position 1 of the action list is the reset, as the label check that follows shows.
        actions.performItemClick(null, 1, 1);
        run(500);
        row = (ViewGroup) main.findViewById(R.id.favouritesContainer);
        assertEquals(emptyLabel, ((Button) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void anotherTicketChosenForAHomeTile() {
        TileSettingsActivity settings = Robolectric.buildActivity(TileSettingsActivity.class).setup().get();
        click(settings, R.id.tileSettingsTile1);
        SelectFavoriteTicketActivity choice = next(SelectFavoriteTicketActivity.class);
        ListView list = (ListView) choice.findViewById(R.id.listView);
        int zoneTicket = 0;
        // Scans from the top for the first zone ticket; the loop ends only on finding one.
        while (!(list.getItemAtPosition(zoneTicket) instanceof OrderZoneTicket)) {
            zoneTicket++;
        }
        Ticket chosen = (Ticket) list.getItemAtPosition(zoneTicket);
        list.performItemClick(null, zoneTicket, zoneTicket);
        // The chooser was started for a result, so its result code and intent are passed back by
        // hand under the request's intent.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);

        TileConfiguration tile = tickets().getTileConfigurationProvider().getTileConfigurations("home").get(0);
        assertEquals(chosen.getTypeName(), tile.ticketTypeId);
        // A new buy screen shows the first home tile's label on its short-trip button.
        MainActivity main = openBuyScreen();
        assertEquals(tile.label, text(main, R.id.select_ticket_short_trip_button));
        // A nonempty label rules out the comparison above passing on two empty strings.
        assertTrue(tile.label.length() > 0);
    }
}
