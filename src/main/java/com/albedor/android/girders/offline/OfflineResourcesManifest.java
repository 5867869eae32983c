/*
 * Holds the resources of one offline manifest, keyed by their absolute URLs. After construction
 * with the manifest URL, load reads the manifest-level update policy. It then parses each listed
 * entry with that policy as the default and finally adds the manifest itself as a resource.
 * register and getResource work on the same map, and a put under an existing URL replaces the
 * earlier resource.
 */
package com.albedor.android.girders.offline;

import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.albedor.android.girders.offline.UpdatePolicy.AutoUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineResourcesManifest {

    private static final String TAG = "OfflineResourcesManifest";

    /**
     * A map of keys (urls of offline resources) and values are offline resources (defined in the manifest as offline
     * resources).
     */
    public final Map<String, OfflineResource> resources;
    public final String manifestUrl;
    /**
     * Assigned only by load, so it stays null until load gets past its null checks; each resource
     * parsed in load inherits its unset fields from it.
     */
    public UpdatePolicy updatePolicy;

    public OfflineResourcesManifest(final String manifestUrl) {
        resources = new HashMap<String, OfflineResource>();
        this.manifestUrl = manifestUrl;
    }

    /**
     * The null-URL check runs before clear, so the previous entries survive in that case; a null
     * JSON object leaves the map empty and the policy unchanged.
     */
    public final void load(final JSONObject offlineResourcesManifestJson) {
        if (manifestUrl == null) {
            Log.e(TAG, "Error loading offline resource manifest, no URI for manifest.");
            return;
        }

        resources.clear();

        if (offlineResourcesManifestJson == null) {
            Log.e(TAG, "Error loading offline resource manifest, no data found for manifest '"
                    + manifestUrl + "'");
            return;
        }

        updatePolicy = UpdatePolicy.parse(offlineResourcesManifestJson);

        JSONArray offlineResourcesJsonArray = null;
        try {
            // getJSONArray throws when "resources" is missing or not an array; then only the
            // manifest's own entry ends up in the map.
            offlineResourcesJsonArray = offlineResourcesManifestJson.getJSONArray("resources");
        } catch (JSONException e) {
            Log.w(TAG, "No offline resources are defined in the manifest file");
        }
        if (offlineResourcesJsonArray != null) {
            // URI.create throws IllegalArgumentException for a malformed manifest URL, and that
            // exception leaves load.
            final URI manifestURI = URI.create(manifestUrl);
            for (int i = 0, max = offlineResourcesJsonArray.length(); i < max; i++) {
                try {
                    // The cast and any failure while parsing one entry are caught per element, so
                    // one bad entry does not stop the others.
                    final JSONObject resourceJson = (JSONObject) offlineResourcesJsonArray.get(i);
                    final OfflineResource offlineResource = OfflineResource.parse(resourceJson,
                            updatePolicy, manifestURI);
                    if (offlineResource != null) {
                        // With duplicate URLs the later entry wins.
                        resources.put(offlineResource.url, offlineResource);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Cannot create offline resource", e);
                }
            }
        }

        // register the manifest itself as an offline resource
        final OfflineResource offlineResource = new OfflineResource(manifestUrl, false, null,
                null, new UpdatePolicy(updatePolicy.checkFrequency, AutoUpdate.per_resource), null);
        // The manifest entry takes the manifest's checkFrequency with per_resource mode; because
        // it is put last, it replaces any listed resource whose URL equals the manifest URL.
        register(offlineResource);
    }

    public final void register(final OfflineResource offlineResource) {
        final String url = offlineResource.url;

        resources.put(url, offlineResource);
    }

    public final OfflineResource getResource(final String url) {
        // Null for unknown URLs; the lookup key must match the absolute URL exactly.
        return resources.get(url);
    }

    @Override
    public final String toString() {
        return TAG + " [" + manifestUrl + "]";
    }

}
