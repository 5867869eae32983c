/*
 * Queries routes, the ticket offer and the active background from the local backend, checking both
 * the parsed answers and the form fields the client sent.
 */
package com.albedor.android.wemlin.tickets.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.RoutesResponse;
import com.albedor.android.wemlin.tickets.rest.response.ServerTimeResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes between two stations, the ticket offer, and the active background with its details. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void routesOfferAndBackground() throws Exception {
        BackendRestService service = TicketsApplication.getInstance2().getTicketsRequestService();

        // With the third argument false, two routes come back, a short trip first and then a zone
        // ticket for zone 100, and the request carries preferStationReach=true.
        RoutesResponse routes = service.listRoutes("8507000", "8507002", false, false);
        assertEquals(2, routes.routes.size());
        assertEquals(TicketType.SHORT_TRIP, routes.routes.get(0).type);
        assertEquals(TicketType.ZONE_TICKET, routes.routes.get(1).type);
        assertEquals(TicketZoneSet.of("100"), ((ZoneSetDescriptor) routes.routes.get(1).zoneDescriptor).zoneSet);
        assertEquals("true", standIn.backend.lastForm().get("preferStationReach"));

        // excluding the station reach drops the short trip and no longer prefers it
        routes = service.listRoutes("8507000", "8507002", true, false);
        assertEquals(1, routes.routes.size());
        // The field is left out of the form entirely rather than sent as false.
        assertEquals(null, standIn.backend.lastForm().get("preferStationReach"));

        assertEquals("8507000", service.getTicketOffer().endStation);

        // Read before the call: the server time in the answer must not be earlier than this local
        // time.
        long before = System.currentTimeMillis();
        ServerTimeResponse active = service.getActiveBackground();
        assertTrue(active.serverTime >= before);
        // Details are fetched by the name the active-background answer returned.
        BackgroundDetailsResponse details = service.getBackgroundDetails(active.name);
        assertEquals(active.name, details.name);
        assertEquals(2, details.resources.size());
        assertEquals("#87CEEB", details.resources.get(0).data);
        assertEquals("40", details.resources.get(1).parameters.get("offset"));
    }
}
