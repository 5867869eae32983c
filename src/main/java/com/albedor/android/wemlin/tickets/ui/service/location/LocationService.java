/*
 * Searches for the device location. It first reports the last known GPS or network fix, then
 * listens to both providers and forwards improved fixes to a LocationServiceListener. start()
 * registers for updates and arms a timeout. onLocationChanged feeds each new fix through
 * handleLocation, which keeps the best fix in lastLocation and notifies only when the coordinates
 * change. The timeout ends the search if nothing, or only a cached fix, arrived. stop() cancels
 * the timeout and unregisters. The Handler is bound to the constructing thread's Looper, so the
 * timeout runs on that thread.
 */
package com.albedor.android.wemlin.tickets.ui.service.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.location.LocationUtils;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;

/**
 * A small class that can be used to search for the device's current location.
 */
@SuppressLint("MissingPermission")
public final class LocationService implements LocationListener {

    private final int notFoundTimeout;
    private final LocationServiceListener listener;
    private final int minUpdateTime;
    private final int minUpdateDistance;
    private final Activity activity;
    private LocationManager locationManager;
    /**
     * Created at construction, so the instance must be built on a thread with a Looper, usually
     * the main thread.
     */
    private final Handler handler = new Handler();
    public Location lastLocation = null;
    /**
     * Tells the timeout whether the best fix so far came only from getLastKnownLocation.
     */
    private boolean lastLocationIsCached = true;
    private PermissionHelper permissionService;

    /**
     * Has three outcomes: no fix at all gives onLocationNotFound and stop; only a cached fix gives
     * onLocationUpdateTimeout and stop; a fresh fix leaves the search running until stop() is
     * called.
     */
    private final Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (lastLocation == null) {
                if (listener != null) {
                    listener.onLocationNotFound();
                }
                stop();
            } else {
                if (lastLocationIsCached) {
                    if (listener != null) {
                        listener.onLocationUpdateTimeout();
                    }
                    stop();
                }
            }
        }
    };
    /**
     * Records only fresh fixes; handleLocation compares against it to avoid repeating the same
     * coordinates.
     */
    private Location lastNotifiedLocation = null;
    /**
     * While both offsets are zero, handleLocation leaves the received coordinates untouched.
     */
    private double latitudeOffset = 0;
    private double longitudeOffset = 0;

    /**
     * Create a new instance of the LocationService using the given parameters.
     */
    private LocationService(Activity activity, LocationServiceListener locationServiceListener,
            int updateMinTime, int updateMinDistance, int showMessageIfLocationIsNotFoundIn,
            PermissionHelper permissionService) {

        this.activity = activity;
        listener = locationServiceListener;
        minUpdateTime = updateMinTime;
        minUpdateDistance = updateMinDistance;
        notFoundTimeout = showMessageIfLocationIsNotFoundIn;
        this.permissionService = permissionService;
        // If this fails, locationManager stays null, and start() then returns without doing
        // anything.
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            Log.e("LocationService", "Error initializing the location manager", e);
        }
    }

    /**
     * Create a new instance of the LocationService using the given configuration.
     */
    public LocationService(Activity activity, LocationServiceListener listener,
            LocationConfig locationConfig, PermissionHelper permissionService) {

        this(activity, listener, locationConfig.minUpdateTime, locationConfig.minUpdateDistance,
                locationConfig.notFoundTimeout, permissionService);
    }

    /** Start listening for changes on the device's location. Requires permissions. */
    public final void start() {

        if (locationManager == null) {
            // no location manager available - do nothing.
            return;
        }

        // The cached seed needs permission, but registration below still runs, and
        // requestProviderUpdates checks permission again per provider. Either last-known fix may
        // be null; handleLocation ignores null.
        if (hasLocationPermissions()) {
            Location byGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location byNetwork =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            handleLocation(LocationUtils.isBetterLocation(byNetwork, byGps) ? byNetwork : byGps,
                    true);
        }

        boolean locationEnabled = isLocationEnabled();

        // With the default LocationConfig, the timeout fires 10000 ms after the search starts. A
        // value of zero or less disables it.
        if (locationEnabled) {
            // Each provider is registered only if it is enabled and both location permissions are
            // held.
            requestProviderUpdates(LocationManager.NETWORK_PROVIDER, minUpdateTime,
                    minUpdateDistance);
            requestProviderUpdates(LocationManager.GPS_PROVIDER, minUpdateTime,
                    minUpdateDistance);
            if (listener != null) {
                listener.onLocationSearchStarted();
            }
            if (notFoundTimeout > 0) {
                handler.postDelayed(timeoutRunnable, notFoundTimeout);
            }
        } else {
            listener.onLocationSettingsDisabled();
        }
    }

    /** Request location updates from the given provider. */
    @SuppressLint("MissingPermission")
    private boolean requestProviderUpdates(String locationProvider, int minUpdateTime,
            int minUpdateDistance) {
        // The result reports whether the provider is enabled, even when permission is missing and
        // nothing was registered; start() does not use it.
        boolean isProviderEnabled = false;
        try {
            isProviderEnabled = locationManager.isProviderEnabled(locationProvider);
            if (isProviderEnabled && hasLocationPermissions()) {
                locationManager.requestLocationUpdates(locationProvider, minUpdateTime,
                        minUpdateDistance, this);
            }
        } catch (RuntimeException e) {
            Log.e("LocationService", "Error listening for location updates for provider " +
                    locationProvider, e);
        }
        return isProviderEnabled;
    }

    /** Returns true if we have the required permissions to start receiving location updates. */
    private boolean hasLocationPermissions() {

        // Both fine and coarse location must be granted; either one alone counts as no permission.
        return PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionHelper
                        .hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Returns true if location access is enabled in the device settings.
     */
    public final boolean isLocationEnabled() {

        // Starts as true, so a SettingNotFoundException leaves location reported as enabled.
        boolean locationEnabled = true;

        try {
            // KitKat and later read the location mode; older versions treat an empty
            // allowed-providers list as disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int mode =
                        Settings.Secure
                                .getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                locationEnabled = mode != Settings.Secure.LOCATION_MODE_OFF;

            } else {
                String providerKey = Settings.Secure.LOCATION_PROVIDERS_ALLOWED;
                String locationProviderList =
                        Settings.Secure.getString(activity.getContentResolver(), providerKey);
                locationEnabled = !TextUtils.isEmpty(locationProviderList);
            }
        } catch (Settings.SettingNotFoundException e) {
            // ignore
        }

        return locationEnabled;
    }

    /** Stop listening for location changes. */
    public final void stop() {

        // Removing the pending timeout first stops it from firing after the search has ended.
        // stop() is also called from the timeout itself.
        handler.removeCallbacks(timeoutRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (listener != null) {
            // The listener hears onLocationSearchStopped on every stop, including one triggered by
            // the timeout.
            listener.onLocationSearchStopped();
        }
    }

    @Override
    public final void onLocationChanged(Location location) {

        // Fresh fixes are passed on with cached set to false, which lets the timeout keep the
        // search running.
        if (location != null) {
            handleLocation(location, false);
        }

    }

    @Override
    public final void onProviderDisabled(String provider) {
        // ignore
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // ignore
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // ignore
    }

    /** Called once we detected a new location - will notify the listeners about this. */
    private void handleLocation(Location location, boolean cached) {

        if (location != null) {
            new StringBuilder("Received ").append(cached ? "last known location" : "new location");

            // The offsets are applied directly to the Location object passed in, so the caller's
            // instance is changed.
            if (latitudeOffset != 0 || longitudeOffset != 0) {
                location.setLatitude(location.getLatitude() + latitudeOffset);
                location.setLongitude(location.getLongitude() - longitudeOffset);
            }
            // Only a fix judged better by LocationUtils.isBetterLocation replaces lastLocation;
            // other fixes are dropped silently.
            if (LocationUtils.isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                lastLocationIsCached = cached;
                if (lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    // Notifies when there is no earlier fresh fix or the coordinates differ.
                    // Example: a cached fix at 47.1/8.5 is notified but not recorded, so a later
                    // fresh fix at 47.1/8.5, if judged better, is notified again with cached
                    // false.
                    if (lastNotifiedLocation == null ||
                            lastNotifiedLocation.getLatitude() != latitude ||
                            lastNotifiedLocation.getLongitude() != longitude) {
                        if (!lastLocationIsCached) {
                            // Cached fixes are never recorded here, so they can never suppress a
                            // later fresh fix.
                            lastNotifiedLocation = lastLocation;
                        }
                        listener.onLocationFound(lastLocation, lastLocationIsCached);
                    }
                }
            }
        }
    }

}
