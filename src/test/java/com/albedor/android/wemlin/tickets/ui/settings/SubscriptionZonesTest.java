/*
 * Checks the zone input screen and the connecting ticket screen against the zones kept in
 * AboZoneStorage. zonesInput starts the input activity and waits for its station list, and type
 * replaces the text of the autocomplete field. The first test shows that saved zones are
 * prefilled, that valid typed zones come back on back press as a semicolon string with RESULT_OK,
 * and that an unknown zone cancels without a dialog. The second test resets the stored zones
 * through the popup menu and its confirmation.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.ui.buy.ConnectingTicketActivity;

import ch.libero.mobile.android.ticketing.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The subscription zones: their input screen and the presenter that shows and resets them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionZonesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static Activity zonesInput() {
        Activity activity = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ZonesInputActivity.class));
        AppRunner.run(500); // the zones of the station list arrive
        return activity;
    }

    private static void type(Activity activity, String zones) {
        ((TextView) activity.findViewById(R.id.autoCompleteTextView1)).setText(zones);
    }

    @Test
    public void registeredZonesArePrefilledAndBackReturnsOnlyValidInput() {
        AppRunner.useStandIn();
        // Saved before the screen starts so it prefills them; the field shows each zone followed
        // by a comma and a space, as in "100, 201, ".
        TicketsApplication.getInstance2().getAboZoneStorage().save(new AboZoneSet(TicketZoneSet.of("100", "201")));
        Activity input = zonesInput();
        assertEquals("100, 201, ", ((TextView) input.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        type(input, "300, 101");
        // Back press submits the input: the typed "300, 101" comes back as 300;101, with the
        // separators turned into semicolons and the order kept.
        input.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("300;101", shadowOf(input).getResultIntent().getStringExtra("ZoneSetString"));

        input = zonesInput();
        // 999 is treated as invalid: back press then cancels and finishes the screen without
        // showing any dialog.
        type(input, "999");
        input.onBackPressed();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSubscriptionPresenterResetsTheZonesAfterTheConfirmation() {
        AppRunner.useStandIn();
        AboZoneStorage storage = TicketsApplication.getInstance2().getAboZoneStorage();
        storage.save(new AboZoneSet(TicketZoneSet.of("100", "101")));
        Activity connecting = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ConnectingTicketActivity.class));
        AppRunner.run(200);
        // The presenter shows the stored zones, separated by spaces, at the end of its text.
        assertTrue(((TextView) connecting.findViewById(R.id.registeredAboTextView)).getText().toString().endsWith("100 101"));

        connecting.findViewById(R.id.resetAboButton).performClick();
        // The reset button opens a popup menu; its content is walked down through first children
        // until the ListView is reached, because the list can sit inside wrapper groups.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View list = menu.getContentView();
        while (!(list instanceof ListView)) {
            list = ((ViewGroup) list).getChildAt(0);
        }
        shadowOf((ListView) list).performItemClick(1); // reset
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        // After the confirmation the storage is empty, so load returns null, and the notification
        // holder is shown.
        assertEquals(null, storage.load());
        assertEquals(View.VISIBLE, connecting.findViewById(R.id.notificationHolder).getVisibility());
    }
}
