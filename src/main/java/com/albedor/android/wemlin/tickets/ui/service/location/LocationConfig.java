package com.albedor.android.wemlin.tickets.ui.service.location;

/**
 * Simple Configuration object for the LocationService. Contains parameters as to how the
 * LocationService should behave.
 */
public final class LocationConfig {

    final int minUpdateTime;
    final int minUpdateDistance;
    final int notFoundTimeout;

    public LocationConfig() {
        // Milliseconds between updates (1 s), metres of movement (10 m) and not-found timeout in
        // milliseconds (10 s).
        minUpdateTime = 1000;
        minUpdateDistance = 10;
        notFoundTimeout = 10000;
    }
}
