/*
 * Walks one home tile through picking a ticket, naming it and resetting. Clicking the tile starts
 * SelectFavoriteTicketActivity for a result; the test runs that screen separately and hands its
 * result back to the tile screen through the shadow. The rename dialog then sets the label on the
 * button and in the first home tile configuration, and the reset dialog brings back the label read
 * at the start.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import ch.libero.mobile.android.ticketing.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tile buttons: pick a ticket for a tile, name it, and reset all tiles to the defaults. */
@RunWith(RobolectricTestRunner.class)
public class TileSettingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void pickATicketForATileRenameItAndResetAllTiles() {
        AppRunner.useStandIn();
        Activity tiles = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), TileSettingsActivity.class));
        Button tile = (Button) tiles.findViewById(R.id.tileSettingsTile1);
        // Read before any change so the reset can be checked against it.
        String defaultLabel = tile.getText().toString();

        tile.performClick();
        Intent pick = shadowOf(tiles).getNextStartedActivityForResult().intent;
        assertEquals(SelectFavoriteTicketActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric only records the start, so the test starts the picker from the captured
        // intent and later hands its result back with receiveResult.
        Activity list = AppRunner.start(pick);
        AppRunner.run(200);
        ListView tickets = (ListView) list.findViewById(R.id.listView);
        // Picking list position 1 makes the picker set RESULT_OK at once.
        shadowOf(tickets).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(tiles).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("To work");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertEquals("To work", tile.getText().toString());
        // Tile 1 is stored as the first configuration of home.
        assertEquals("To work", TicketsApplication.getInstance2().getTileConfigurationProvider().getTileConfigurations("home").get(0).label);

        ((ViewGroup) tile.getParent()).getChildAt(3).performClick(); // the reset button
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        // Only tile 1's label is checked against its default after the reset.
        assertEquals(defaultLabel, tile.getText().toString());
    }
}
