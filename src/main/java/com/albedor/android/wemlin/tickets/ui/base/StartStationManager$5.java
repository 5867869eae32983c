package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;

import com.a.a.d.a.d;

/**
 * Location granted callback for activities. It restarts location and looks up the nearest station
 * with no result callback, because callback is always null.
 */
public final class StartStationManager$5 implements LocationPermissionHelper.LocationGrantedCallback {
    final d callback;
    final StartStationManager manager;
    final Activity activity;

    public StartStationManager$5(StartStationManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
        this.callback = null;
    }

    @Override
    public void onGranted() {
        if (this.manager.locationService != null) {
            this.manager.locationService.stop();
            this.manager.locationService.start();
            this.manager.findNearestStationForActivity(this.activity, this.manager.locationService.lastLocation, this.callback);
        }
    }
}
