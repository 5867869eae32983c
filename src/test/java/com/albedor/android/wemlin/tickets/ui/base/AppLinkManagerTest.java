/*
 * Opens the buy screen through the shared buy-flow base and checks the timetable link. The link
 * must be visible and underlined. A click on it starts a view intent for the configured page, with
 * the start station's id as parameter. After the storage flag appLinkEnabled is set to false, a
 * freshly opened buy screen hides the link.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.libero.mobile.android.ticketing.BuyFlowTestBase;

/**
 * The link from the buy screen to the timetable app of the online configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkManagerTest extends BuyFlowTestBase {

    @Test
    public void theTimetableLinkOpensItsPageForTheStartStationUnlessTurnedOff() {
        MainActivity main = openBuyScreen();
        TextView link = (TextView) main.findViewById(R.id.linkToScheduleAppTextView);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The underline span is what marks the text as a link; at least one must cover the text.
        assertTrue(((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length > 0);

        // Clearing first makes the next started activity the one from this click, not one started
        // while the screen opened.
        shadowOf(app).clearNextStartedActivities();
        link.performClick();
        Intent timetable = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, timetable.getAction());
        // the page of the configuration, with the start station (Bern) as its parameter
        assertEquals("https://timetable.example/?station=8507000", timetable.getDataString());

        tickets().storage.putBoolean("appLinkEnabled", false);
        // The old screen is not rechecked; a new buy screen is opened after the flag change.
        main = openBuyScreen();
        assertEquals(View.GONE, main.findViewById(R.id.linkToScheduleAppTextView).getVisibility());
    }
}
