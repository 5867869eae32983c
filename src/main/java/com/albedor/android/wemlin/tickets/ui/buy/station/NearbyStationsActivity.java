package com.albedor.android.wemlin.tickets.ui.buy.station;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The station picker opened where a location is known: while nothing is typed it lists the
 * stations within the search radius of the "lat"/"lon" extras, nearest first; the search runs
 * over all stations.
 */
public class NearbyStationsActivity extends StationsActivity {

    @Override
    protected List<StationInfo> selectListedStations(final List<StationInfo> stations) {
        if (!getIntent().hasExtra("lat") || !getIntent().hasExtra("lon")) {
            return stations;
        }
        final TicketsApplication app = TicketsApplication.getInstance2();
        final int radius = app.getCache().getInt("stationsSearchRadius");
        return new ArrayList<StationInfo>(app.getStationSearchService().findNearby(stations,
                getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0), radius));
    }
}
