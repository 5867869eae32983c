package com.albedor.android.wemlin.tickets;

import android.os.SystemClock;

import com.albedor.android.wemlin.tickets.model.TimeSource;

/**
 * Time source based on the elapsed realtime since boot.
 */
final class ElapsedTimeClock implements TimeSource {

    @Override
    public final long getTimeMillis() {
        // Milliseconds since boot, including deep sleep. Changes to the wall clock do not move it,
        // but it is not a calendar time and restarts at each boot.
        return SystemClock.elapsedRealtime();
    }
}
