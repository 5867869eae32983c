/*
 * Holds a resource's or manifest's update policy and parses it from an "updatePolicy" JSON object.
 * A checkFrequency of "manual" maps to 0, and any other value is read as an integer. The
 * autoUpdate name is matched case-insensitively, with hyphens read as underscores. Missing or
 * invalid fields stay at the sentinels -1 and null, so callers can fill them from a default
 * policy.
 */
package com.albedor.android.girders.offline;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import com.albedor.android.girders.core.serialization.json.JsonUtils;

import org.json.JSONObject;

/**
 * An Offline Resource defines an update policy to define when the resource will be updated. When there are variants the
 * policy applies to all variants, not on the resource variant level.
 *
 */
public final class UpdatePolicy {

    /**
     * The check frequency; 0 for manual checks, -1 if not set.
     */
    public final long checkFrequency;

    /**
     * Null means not set; package-private, so outside code reads it through
     * OfflineResource.getAutoUpdate.
     */
    final AutoUpdate autoUpdate;

    public UpdatePolicy(final long checkFrequency, final AutoUpdate autoUpdate) {
        this.checkFrequency = checkFrequency;
        this.autoUpdate = autoUpdate;
    }

    /**
     * jsonObject must be non-null; a missing or non-object "updatePolicy" yields (-1, null).
     */
    public static UpdatePolicy parse(final JSONObject jsonObject) {

        long checkFrequency = -1;
        AutoUpdate autoUpdate = null;

        final JSONObject updatePolicy = jsonObject.optJSONObject("updatePolicy");
        if (updatePolicy != null) {
            try {
                final String checkFrequencyString = JsonUtils.getString(updatePolicy, "checkFrequency");
                if ("manual".equals(checkFrequencyString)) {
                    checkFrequency = 0;
                } else {
                    // A missing key makes parseInt(null) throw NumberFormatException, as do "1h"
                    // and values beyond int range, so checkFrequency stays -1.
                    checkFrequency = Integer.parseInt(checkFrequencyString);
                }
            } catch (NumberFormatException e) {
                Log.w("UpdatePolicy", "Invalid 'checkFrequency' set in  '"
                        + updatePolicy.toString() + "'");
            }

            final String autoUpdateString = JsonUtils.getString(updatePolicy, "autoUpdate");
            if (!TextUtils.isEmpty(autoUpdateString)) {
                try {
                    // Example: "Per-Resource" becomes "per_resource" and matches
                    // AutoUpdate.per_resource; an unknown name makes valueOf throw, leaving
                    // autoUpdate null.
                    final String autoUpdateName = autoUpdateString.toLowerCase(Locale.US).replace(
                            '-',
                            '_');
                    autoUpdate = AutoUpdate.valueOf(autoUpdateName);
                } catch (Exception e) {
                    Log.w("UpdatePolicy", "Invalid 'autoUpdate' set in  '"
                            + updatePolicy.toString() + "'");
                }
            }
        }

        return new UpdatePolicy(checkFrequency, autoUpdate);
    }

    /**
     * Constant names are lower case with underscores so they match the normalized strings from
     * parse.
     */
    public static enum AutoUpdate {
        off, per_resource, full
    }
}
