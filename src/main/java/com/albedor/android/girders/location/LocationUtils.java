package com.albedor.android.girders.location;

import android.location.Location;
import android.text.TextUtils;

/**
 * Location helpers.
 */
public final class LocationUtils {
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    private LocationUtils() {
    }

    /**
     * Determines whether a location is better than the current best one: a fix newer by more than two
     * minutes wins, one older by more than two minutes loses, otherwise the more accurate wins, or the
     * newer one that is not less accurate, or the newer one from the same provider that is not
     * significantly less accurate.
     *
     * @param location    The new location, may be {@code null}.
     * @param currentBest The current best location, may be {@code null}.
     * @return {@code true} if {@code location} should replace {@code currentBest}.
     */
    public static boolean isBetterLocation(final Location location, final Location currentBest) {
        if (location == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }

        // Fixes exactly two minutes apart are not significant; the accuracy rules decide them.
        final long timeDelta = location.getTime() - currentBest.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, smaller is better. The difference is truncated, so 5.4 m
        // against 5.0 m gives 0 and counts as equally accurate.
        final int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        // Worse by more than 200 m is significantly less accurate.
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // TextUtils.equals treats two null providers as the same.
        final boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBest.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }
}
