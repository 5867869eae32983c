/*
 * Location permission callback for activity screens. Once permission is granted, it restarts the
 * manager's location service and looks up the station nearest to the last location, which
 * refreshes the activity's start-station views. Its callback field is always null, so the result
 * goes to no one.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;

public final class StartStationSettingsCallback implements LocationPermissionHelper.LocationGrantedCallback {
    final FutureCallback callback;
    final StartStationManager manager;
    final Activity activity;

    public StartStationSettingsCallback(StartStationManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
        this.callback = null;
    }

    @Override
    public void onGranted() {
        // Nothing happens if initLocation has not created the manager's location service.
        if (this.manager.locationService != null) {
            this.manager.locationService.stop();
            this.manager.locationService.start();
            this.manager.findNearestStationForActivity(this.activity, this.manager.locationService.lastLocation, this.callback);
        }
    }
}
