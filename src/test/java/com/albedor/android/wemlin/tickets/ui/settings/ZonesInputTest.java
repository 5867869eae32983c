package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;

import ch.libero.mobile.android.ticketing.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The subscription zones: typed as a list, checked against the zones of the station list, returned joined by ";". */
@RunWith(RobolectricTestRunner.class)
public class ZonesInputTest {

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
    public void zonesOfTheStationListAreAcceptedOthersNamedAndBackReturnsOnlyValidInput() {
        AppRunner.useStandIn();
        TicketsApplication.getInstance2().getAppLinkService().save(new AboZoneSet(TicketZoneSet.of("100", "201")));
        Activity input = zonesInput();
        assertEquals("100, 201, ", ((TextView) input.findViewById(R.id.autoCompleteTextView1)).getText().toString());

        type(input, "100, 1, x");
        input.findViewById(R.id.zoneInputSaveButton).performClick();
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.invalid_abo_zones) + " 1, x",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        type(input, " 300, 101, ");
        input.findViewById(R.id.zoneInputSaveButton).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("300;101", shadowOf(input).getResultIntent().getStringExtra("ZoneSetString"));

        input = zonesInput();
        type(input, "999");
        input.onBackPressed();
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
    }
}
