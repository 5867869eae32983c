/*
 * Click listener that opens the start-station picker from an activity through the application's
 * StartStationManager, with no fragment and not in within-reach mode, so the picker result goes
 * back to the activity.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

public final class StartStationClickListener implements View.OnClickListener {
    final StartStationManager manager;
    final Activity activity;

    public StartStationClickListener(StartStationManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TicketsApplication.getInstance2().getStartStationManager().launchStationPicker(this.activity, null, false);
    }
}
