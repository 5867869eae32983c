/*
 * Checks two things under Robolectric with the StandIn rule. First, the application returns one
 * instance per service, and a ticket-offer request sends a fixed set of nine form fields. Second,
 * the main screen still opens on its buy section from bundled data when the backend is stopped.
 * The first test writes a legacy id file before it makes its first request, so the signed
 * legacyDeviceId can be compared with a known value. The second test stops the backend before
 * AppRunner launches MainActivity.
 */
package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.security.RequestSigner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App creates its services as the screens ask for them; every backend call carries the app's default fields.
 * Without the backend the app starts on its bundled feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void servicesAreCreatedOnDemandAndCallsCarryTheDefaultFields() throws Exception {
        // The legacyDeviceId assertion below expects exactly this content, signed with the app
        // name.
        FileStorage.writeFile("lgdv", "legacy-id".getBytes(StandardCharsets.UTF_8));
        TicketsApplication app = TicketsApplication.getInstance2();

        // Two calls returning the same object show that the service is created once and then kept
        // by the application.
        assertSame(app.getTicketsRequestService(), app.getTicketsRequestService());
        app.getTicketsRequestService().getTicketOffer();
        // lastForm holds the fields of the most recent request, which here is the getTicketOffer
        // call just made.
        Map<String, String> form = standIn.backend.lastForm();
        // The device title is signed with "libero_mt", the same value the form carries as appName.
        assertEquals(RequestSigner.sign("libero_mt", app.getDeviceInfoService().getTitle()), form.get("deviceId"));
        assertEquals(RequestSigner.sign("libero_mt", "legacy-id"), form.get("legacyDeviceId"));
        assertEquals("libero_mt", form.get("appName"));
        assertEquals("2.0.0", form.get("appVersion"));
        assertEquals(app.getString(R.string.locale), form.get("appLanguage"));
        assertEquals("Android", form.get("osName"));
        // Make, type and OS version depend on the simulated device, so only their presence is
        // checked.
        assertNotNull(form.get("deviceMake"));
        assertNotNull(form.get("deviceType"));
        assertNotNull(form.get("osVersion"));
        // The six compared fields plus the three present ones add up to nine, so any extra field
        // sent by the app fails here.
        assertEquals(9, form.size());

        assertEquals(9, app.getStationListService().stations.size());
        assertSame(app.getStationListService(), app.getStationListService());
        assertEquals("true", app.getOnlineConfigService().getValue("swiss_pass_enabled"));
        assertEquals(3, app.getMessagesService().messages.getNotifications().size());
    }

    @Test
    public void withoutTheBackendTheAppStartsOnTheBuyScreenWithTheBundledStations() {
        // With the backend down every request fails, so whatever the screen shows must come from
        // data bundled with the app.
        standIn.backend.stop();
        AppRunner.useStandIn();
        MainActivity main = (MainActivity) AppRunner.launch(MainActivity.class.getName());
        // Finding SelectTicketFragment in the container means the main screen chose its buy
        // section.
        assertTrue(main.fragmentManager.findFragmentById(R.id.container) instanceof SelectTicketFragment);
        // the tile of the main station of the bundled station list
        assertTrue(AppRunner.visibleTexts(main).contains("Bern"));
    }
}
