/*
 * Checks that RegistrationSettings keeps its choices in stored preferences. A fresh object reads
 * false and empty defaults, and values set through one object are read back by a second object.
 * That includes acceptance, which is written directly to the preferences. setUp puts the
 * Robolectric application into BaseApplication.instance before any settings object is built.
 */
package com.albedor.android.wemlin.tickets.ui.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The registration choices are stored, and read back by the next settings object. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class RegistrationSettingsTest {
    @Before
    public void setUp() {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void choicesAreStoredAndReadBackWithFalseAndEmptyDefaults() {
        RegistrationSettings first = new RegistrationSettings();
        assertFalse(first.isRegistrationAccepted());
        assertEquals("", first.getRegistrationEmail());
        assertFalse(first.usesRegistrationEmailEnabled());
        assertFalse(first.isSendMonthly());

        first.setRegistrationEmail("rider@example.org");
        first.setUsesRegistrationEmail(true);
        first.setSendMonthly(true);
        // Acceptance is written straight to the preferences under the registrationAccept key.
        first.preferences.putBoolean("registrationAccept", true);

        // A second object, built afresh, reads all four values back, so they came from storage and
        // not from the first object.
        RegistrationSettings next = new RegistrationSettings();
        assertTrue(next.isRegistrationAccepted());
        assertEquals("rider@example.org", next.getRegistrationEmail());
        assertTrue(next.usesRegistrationEmailEnabled());
        assertTrue(next.isSendMonthly());
    }
}
