package com.albedor.android.wemlin.tickets.ui.base;

import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.util.List;

/**
 * Base activity class that can load the list of stations. The loading is performed
 * synchronously and it is expected to be run on background thread.
 * <p>
 * In case of failure the error is displayed to the user.
 */
public abstract class StationsActivity2 extends HomeUpActivity {

    /**
     * This blocks, so it must not run on the UI thread. It returns null on an HTTP failure, after
     * posting an error dialog to the UI thread.
     */
    public List<StationInfo> loadStations() {
        List<StationInfo> stationList = null;
        String errorString = null;

        try {
            stationList = TicketsApplication.getInstance2().getStationListService().stations;
        } catch (final HttpGeneralException hge) {
            errorString = "Error loading stations";

            final String finalErrorString = errorString;
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    showError(null, finalErrorString, hge);
                }
            });
        }

        return stationList;
    }
}
