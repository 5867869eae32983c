/*
 * Manages the start station stored on the application object. It owns the LocationService and the
 * location permission helper, finds the station nearest to the last known location in the
 * background, launches the station picker activities, and shows the current station in a screen's
 * found/not-found views. launchStationPicker dereferences locationService, so initLocation must
 * run before it. Choosing a station in the picker sets startStationChanged, after which both
 * nearest-station lookups return at once.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stations.StationFinder;
import com.albedor.android.wemlin.tickets.stationdata.NearbyStation;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.buy.station.NearbyStationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationConfig;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationService;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;
import com.albedor.android.wemlin.tickets.ui.util.PermissionUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.common.util.concurrent.FutureCallback;

import java.util.List;
import java.util.concurrent.Callable;

public final class StartStationManager {
    private PermissionHelper permissionService;
    /**
     * Null until initLocation runs; requestStartStation and resetLocationService then do nothing.
     */
    public LocationService locationService;
    public LocationPermissionHelper settingsChecker;

    public StartStationManager(PermissionHelper permissionService) {
        this.permissionService = permissionService;
    }

    /**
     * Each call replaces the earlier service and permission helper, and binds them to the given
     * activity and listener.
     */
    public final void initLocation(Activity activity, LocationServiceListener locationServiceListener) {
        locationService = new LocationService(activity, locationServiceListener,
                new LocationConfig(), permissionService);
        settingsChecker = new LocationPermissionHelper(activity);
    }

    @TargetApi(23)
    public final void onPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        // Runtime permission results only exist from API 23, so older devices skip the handling.
        if (PermissionUtils.isRuntimePermissionRequired()) {
            // Passes the helper created in initLocation, which is null if initLocation has not
            // run.
            PermissionHelper.handlePermissionResult(requestCode, grantResults, settingsChecker);
        }
    }


    /**
     * The Change and Select buttons both open the normal picker for the fragment. On the
     * multi-ride card activation screen they also send an analytics event. The station views are
     * filled at once.
     */
    public final void bindStartStationButtons(Fragment fragment, View view, final boolean usedOnMultiRideCardActivate) {
        View.OnClickListener onClickListener = new View.OnClickListener() {// add handler for "Change" and "Select" buttons
            @Override
            public void onClick(View v) {
                TicketsApplication.getInstance2().getStartStationManager().openStationPicker(fragment, false);

                if (usedOnMultiRideCardActivate) {
                    TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                            .send(new HitBuilders.EventBuilder().setCategory("Activate multi-card")
                            .setAction("place-of-departure-change").build());
                }

            }
        };
        final LocationPermissionHelper settingsChecker = new LocationPermissionHelper(fragment.getActivity());
        ((Button) view.findViewById(R.id.startStationChangeButton)).setOnClickListener(onClickListener);
        ((Button) view.findViewById(R.id.startStationSelectButton)).setOnClickListener(onClickListener);
        refreshStationView(fragment, view);
    }

    /**
     * Asks for location permission. Once it is granted, the location service is restarted and the
     * nearest station to its last location is looked up. Without initLocation nothing happens and
     * the callback is never called.
     */
    public final void requestStartStation(final Fragment fragment, final FutureCallback<StationInfo> callback) {
        if (settingsChecker != null) {
            settingsChecker.requestLocationPermission(new LocationPermissionHelper.LocationGrantedCallback() {
                @Override
                public void onGranted() {
                    if (locationService != null) {
                        locationService.stop(); // restart the location service
                        locationService.start();
                        findNearestStationForFragment(fragment, locationService.lastLocation, callback);
                    }
                }
            });
        }
    }

    public final void resetLocationService() {
        if (locationService != null) {
            locationService.stop(); // restart the location service
            locationService.start();
        }
    }

    public final void openStationPicker(Fragment fragment, boolean withingReach) {
        launchStationPicker(fragment.getActivity(), fragment, withingReach);
    }

    /**
     * Chooses the target: the within-reach list when requested, otherwise nearby stations when
     * location is enabled, else the plain list. The last location is added as lat/lon extras when
     * known. The request code is 345 for a normal pick and 589 for within reach. The result goes
     * to the fragment when one is given, otherwise to the activity.
     */
    final void launchStationPicker(Activity activity, Fragment fragment, boolean withinReach) {
        Class clazz;
        if (withinReach) {
            clazz = StationsWithinReachActivity.class;
        } else {
            clazz = locationService.isLocationEnabled() ? NearbyStationsActivity.class : StationsActivity.class;
        }
        Intent intent = new Intent(activity, clazz);
        Location location = locationService.lastLocation;
        if (location != null) {
            intent.putExtra("lat", location.getLatitude());
            intent.putExtra("lon", location.getLongitude());
        }
        int code = 345;
        if (withinReach) {
            intent.putExtra("show_stations_within_reach", true);
            code = 589;
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, code);
        } else {
            activity.startActivityForResult(intent, code);
        }
    }

    final void refreshStationView(Fragment fragment, View parentView) {
        Activity activity = fragment.getActivity();
        // A null parentView falls back to the fragment's own view. A detached fragment yields a
        // null activity, which updateStationViews ignores.
        View view = parentView != null ? parentView : fragment.getView();
        updateStationViews(activity, view);
    }

    public final void updateStationViews(Activity activity, View parentView) {
        if (activity == null || activity.isFinishing() || parentView == null) {
            return;
        }

        final View stationFoundHolder = parentView.findViewById(R.id.startStationStationFoundHolder);
        final View stationNotFound = parentView.findViewById(R.id.startStationStationNotFoundHolder);
        final TextView stationNameTextView = (TextView) parentView.findViewById(R.id.startStationName);
        final TextView stationZoneTextView = (TextView) parentView.findViewById(R.id.startStationPlace);
        String displayName = null;
        String zoneString = null;
        // The station and the texts are read on the calling thread and copied into finals, so the
        // posted Runnable works from one snapshot of startStation.
        final StationInfo station = TicketsApplication.getInstance2().startStation;
        if (station != null) {
            displayName = station.getDisplayName();
            zoneString = activity.getString(R.string.zone) + " " + station.zone;
        }
        final String zoneStringTmp = zoneString;
        final String displayNameTmp = displayName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (station != null) {
                    stationFoundHolder.setVisibility(View.VISIBLE);
                    stationNotFound.setVisibility(View.GONE);
                } else {
                    stationFoundHolder.setVisibility(View.GONE);
                    stationNotFound.setVisibility(View.VISIBLE);
                }
                stationNameTextView.setText(displayNameTmp);
                stationZoneTextView.setText(zoneStringTmp);
                // The zone line disappears when no station is set, because zoneStringTmp is then
                // null.
                stationZoneTextView.setVisibility(zoneStringTmp == null ? View.GONE : View.VISIBLE);
            }
        });
    }

    // update the spinner status
    public final void setSpinnerRunning(final Activity activity, final View parentView, boolean spin) {
        if (activity == null || activity.isFinishing() || parentView == null) {
            return;
        }
        final CircularSpinnerView locationSpinner = (CircularSpinnerView) parentView.findViewById(R.id.startStationSpinner);

        if (spin) {
            locationSpinner.setVisibility(View.VISIBLE);
            // Each start creates a new two-second rotation that repeats indefinitely and restarts
            // from the beginning on every cycle.
            SpinnerRotationAnimation spinnerRotationAnimation = new SpinnerRotationAnimation(locationSpinner);
            // configure animation
            spinnerRotationAnimation.setDuration(2000);
            spinnerRotationAnimation.setRepeatCount(Animation.INFINITE);
            spinnerRotationAnimation.setRepeatMode(Animation.RESTART);
            spinnerRotationAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs once the repeat count set in the stop branch lets the animation end.
                    locationSpinner.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            locationSpinner.startAnimation(spinnerRotationAnimation);
        } else {
            Animation animation = locationSpinner.getAnimation();
            // Setting the repeat count to 0 lets the current turn finish instead of cutting it
            // off, and the end listener then hides the spinner.
            if (animation != null) {
                // stop
                animation.setRepeatCount(0);
            }
        }
    }

    /**
     * Returns without calling the callback when the user has already picked a station or no
     * location is known. Otherwise it loads the station list in the background and treats the
     * first findNearby result within the cached stationsSearchRadius as nearest. That station
     * becomes the application's start station, or null when nothing is in range. The fragment's
     * views are then refreshed and the callback gets the station.
     */
    public final void findNearestStationForFragment(final Fragment fragment, final Location lastLocation, final FutureCallback<StationInfo> callback) {
        if (TicketsApplication.getInstance2().startStationChanged || lastLocation == null) {
            return;
        }
        BackgroundExecutor.getInstance().submit(
                new Callable<List<StationInfo>>() {
                    public List<StationInfo> call() throws Exception {
                        return TicketsApplication.getInstance2().getStationListService().stations;
                    }
                }).addCallback(new FutureCallback<List<StationInfo>>() {
            @Override
            public void onSuccess(List<StationInfo> result) {
                // A null station list leaves the start station unchanged and never calls the
                // callback.
                if (result != null) {
                    int radius = TicketsApplication.getInstance2().getCache().getInt("stationsSearchRadius");
                    StationFinder stationFinder = new StationFinder(TicketsApplication.getInstance2().getMessageLogger());
                    List<NearbyStation> nearbyStations =
                            stationFinder.findNearby(result, lastLocation.getLatitude(), lastLocation.getLongitude(), radius);
                    StationInfo nearestStation = nearbyStations.isEmpty() ? null : nearbyStations.get(0);
                    TicketsApplication.getInstance2().startStation = nearestStation;
                    refreshStationView(fragment, null);
                    if (callback != null) {
                        callback.onSuccess(nearestStation);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("LocationManager", "Error loading stations.", t);
                refreshStationView(fragment, null);
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });

    }

    /**
     * Same lookup as the fragment variant, but it refreshes the views under the activity's
     * startStationHolder.
     */
    public final void findNearestStationForActivity(final Activity activity, final Location lastLocation, final FutureCallback<StationInfo> callback) {
        if (TicketsApplication.getInstance2().startStationChanged || lastLocation == null) {
            return;
        }
        BackgroundExecutor.getInstance().submit(
                new Callable<List<StationInfo>>() {
                    public List<StationInfo> call() throws Exception {
                        return TicketsApplication.getInstance2().getStationListService().stations;
                    }
                }).addCallback(new FutureCallback<List<StationInfo>>() {
            @Override
            public void onSuccess(List<StationInfo> result) {
                if (result != null) {
                    int radius = TicketsApplication.getInstance2().getCache().getInt("stationsSearchRadius");
                    StationFinder stationFinder = new StationFinder(TicketsApplication.getInstance2().getMessageLogger());
                    List<NearbyStation> nearbyStations =
                            stationFinder.findNearby(result, lastLocation.getLatitude(), lastLocation.getLongitude(), radius);
                    StationInfo nearestStation = nearbyStations.isEmpty() ? null : nearbyStations.get(0);
                    TicketsApplication.getInstance2().startStation = nearestStation;
                    updateStationViews(activity, activity.findViewById(R.id.startStationHolder));
                    if (callback != null) {
                        callback.onSuccess(nearestStation);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("LocationManager", "Error loading stations.", t);
                updateStationViews(activity, activity.findViewById(R.id.startStationHolder));
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });

    }

    /**
     * Stores the station from the result_station extra and sets startStationChanged, which stops
     * later automatic lookups from overwriting the choice. The callback runs on the UI thread, and
     * only while the activity is still alive.
     */
    public final void onStationSelected(Fragment fragment, Intent intent, Runnable callback) {
        StationInfo selectedStartStation = (StationInfo) intent.getSerializableExtra("result_station");
        TicketsApplication.getInstance2().startStation = selectedStartStation;
        TicketsApplication.getInstance2().startStationChanged = true;
        refreshStationView(fragment, null);
        if (callback != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(callback);
            }
        }
    }
}
