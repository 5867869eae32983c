/*
 * Checks, in one test, the station services the application object exposes. These are the station
 * list with its main station, the map of stations reachable from a station, and a finder. The
 * finder returns the stations within a radius read from the cache and looks a station up by id.
 * The expected counts and ids are those of the station data the test runs with.
 */
package com.albedor.android.wemlin.tickets.stations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.NearbyStation;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The station list and the stations within reach load from their feeds; the nearest stations are found in the configured radius. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void listReachAndNearby() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        StationListService list = app.getStationListService();
        assertEquals(9, list.stations.size());
        assertEquals("8507000", list.mainStation.id);

        StationsWithinReachService reach = app.getStationsWithinReachService();
        // The map is keyed by station id, and each value is an array of the ids reachable from
        // that station.
        assertArrayEquals(new String[] {"8507002"}, reach.reachableStations.get("8507000"));

        // between Bern (1.6 km) and Wankdorf (1.4 km); Bümpliz Nord is 5 km away
        int radius = app.getCache().getInt("stationsSearchRadius");
        StationFinder finder = app.getStationSearchService();
        // The checks below expect the closer station first, so the finder's result is ordered by
        // distance, not by list order.
        List<NearbyStation> nearby = finder.findNearby(list.stations, 46.9600, 7.4520, radius);
        assertEquals(2, nearby.size());
        assertEquals("8507002", nearby.get(0).id);
        assertEquals("8507000", nearby.get(1).id);
        // A point far from every station gives an empty list rather than null, since size() is
        // called on it.
        assertEquals(0, finder.findNearby(list.stations, 46.5, 7.0, radius).size());

        assertEquals("8504300", finder.findById(list.stations, "8504300").id);
    }
}
