package com.albedor.android.wemlin.tickets.ui.buy.station;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.stations.StationIdFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The destination picker. With the extra "show_stations_within_reach" it offers only the stations
 * reachable from the start station; with "fitler_stations_with_id_prefix" only the stations whose
 * id starts with that prefix.
 */
public class StationsWithinReachActivity extends StationsActivity {

    @Override
    protected List<StationInfo> selectSearchableStations(final List<StationInfo> stations)
            throws HttpGeneralException {
        final TicketsApplication app = TicketsApplication.getInstance2();
        List<StationInfo> result = stations;
        final StationInfo startStation = app.startStation;
        if (getIntent().getBooleanExtra("show_stations_within_reach", false) && startStation != null) {
            final String[] reachableIds =
                    app.getStationsWithinReachService().reachableStations.get(startStation.id);
            result = (reachableIds == null) ? new ArrayList<StationInfo>(0)
                    : Lists.newArrayList(Iterables.filter(result,
                            new StationIdFilter(app.getStationSearchService(), reachableIds)));
        }
        final String idPrefix = getIntent().getStringExtra("fitler_stations_with_id_prefix");
        if (idPrefix != null) {
            final List<StationInfo> withPrefix = new ArrayList<StationInfo>();
            for (final StationInfo station : result) {
                if (station.id.startsWith(idPrefix)) {
                    withPrefix.add(station);
                }
            }
            result = withPrefix;
        }
        return result;
    }
}
