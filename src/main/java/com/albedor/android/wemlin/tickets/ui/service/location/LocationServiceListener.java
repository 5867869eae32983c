package com.albedor.android.wemlin.tickets.ui.service.location;

import android.location.Location;

/**
 * An interface that is to be implemented by listeners of the LocationService which are notified
 * about the state of the locating process.
 */
public interface LocationServiceListener {

    /** Called when a location was found. */
    void onLocationFound(Location lastKnownLocation, boolean cached);

    /** Called when a location search was started. */
    void onLocationSearchStarted();

    /** Called when a currently running location search was stopped. */
    void onLocationSearchStopped();

    /** Called when a location could not be found and the timeout expired. */
    void onLocationNotFound();

    /** Called when a location was found but the timeout expired before finding a new location. */
    void onLocationUpdateTimeout();

    /** Called when the location services on the phone are disabled. */
    void onLocationSettingsDisabled();
}
