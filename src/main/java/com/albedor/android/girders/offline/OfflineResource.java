/*
 * Describes one resource listed in an offline manifest and builds it from that resource's JSON
 * entry. parse turns a relative href into an absolute URL against the manifest URI and collects
 * the tagged variants. It falls back to the first kept variant for lastModified and etag when the
 * entry lacks them. It also fills any update-policy field the entry leaves unset from the
 * manifest's default. The getters give defaults when no policy is held, which is the case for
 * variants.
 */
package com.albedor.android.girders.offline;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.albedor.android.girders.core.serialization.json.JsonUtils;
import com.albedor.android.girders.offline.UpdatePolicy.AutoUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineResource {

    private static final String TAG = "OfflineResource";

    /**
     * After parse this is absolute, and the manifest uses it as the map key, so two entries
     * resolving to the same URL collide.
     */
    public final String url;

    private final boolean isPackage;

    public final String lastModified;

    public final String eTag;

    /**
     * Null when the entry has no "variants" array or it is empty; an empty list when every array
     * element was skipped as invalid.
     */
    private final List<OfflineResourceVariant> variants;

    /**
     * parse always supplies a non-null policy; only the variant constructor passes null, which the
     * getters below handle.
     */
    private final UpdatePolicy updatePolicy;

    public OfflineResource(final String url, final boolean isPackage, final String lastModified,
            final String eTag, final UpdatePolicy updatePolicy,
            final List<OfflineResourceVariant> variants) {
        this.url = url;
        this.isPackage = isPackage;
        this.lastModified = lastModified;
        this.eTag = eTag;

        this.updatePolicy = updatePolicy;
        this.variants = variants;
    }

    /**
     * Returns null for a null object or a missing href. defaultUpdatePolicy is read only when the
     * entry leaves checkFrequency or autoUpdate unset.
     */
    public static OfflineResource parse(final JSONObject offlineResourceJson,
            final UpdatePolicy defaultUpdatePolicy, final URI manifestUrl) {

        if (offlineResourceJson == null) {
            return null;
        }

        String href = null;
        try {
            href = offlineResourceJson.getString("href");
        } catch (JSONException e) {
            Log.e(TAG, "Cannot find 'href' tag for the offline resource '" + href
                    + "', resource will be skiped");
        }

        if (href == null) {
            return null;
        }

        String url = href;
        if (!OfflineResourcesUtils.isAbsolute(href)) {
            url = manifestUrl.resolve(href).toString();
        }

        boolean isPackage = JsonUtils.getBoolean(offlineResourceJson, "package");

        List<OfflineResourceVariant> variants = null;
        final JSONArray jsonVariants = JsonUtils.getArray(offlineResourceJson, "variants");
        if (jsonVariants != null) {
            final int variantsSize = jsonVariants.length();
            if (variantsSize > 0) {
                variants = new ArrayList<OfflineResourceVariant>();
                for (int i = 0; i < variantsSize; i++) {
                    // optJSONObject yields null for elements that are not objects, so such
                    // elements are skipped rather than failing the whole resource.
                    final JSONObject jsonVariant = jsonVariants.optJSONObject(i);
                    if (jsonVariant == null) {
                        Log.e(TAG, "Error geting variant");
                        continue;
                    }

                    final String variantHref = JsonUtils.getString(jsonVariant, "href");
                    if (TextUtils.isEmpty(variantHref)) {
                        Log.e(TAG, "Invalid variant without href");
                        continue;
                    }
                    final String variantEtag = JsonUtils.getString(jsonVariant, "etag");
                    final String variantLastModified = JsonUtils.getString(jsonVariant, "lastModified");

                    final JSONArray jsonVariantTags = JsonUtils.getArray(jsonVariant, "tags");
                    // A variant always gets a list, possibly empty; optString returns "" for
                    // non-string-convertible slots, and those are dropped with any empty tag.
                    List<String> tags = new ArrayList<String>();
                    if (jsonVariantTags != null) {
                        final int variantTagsSize = jsonVariantTags.length();
                        for (int j = 0; j < variantTagsSize; j++) {
                            String tag = jsonVariantTags.optString(j);
                            if (!TextUtils.isEmpty(tag)) {
                                tags.add(tag);
                            }
                        }
                    }

                    final OfflineResourceVariant offlineResourceVariant = new OfflineResourceVariant(tags,
                            variantHref, variantLastModified, variantEtag);
                    variants.add(offlineResourceVariant);
                }
            }
        }

        // when the resource itself defines no value, the value of the first variant is used
        String lastModified = JsonUtils.getString(offlineResourceJson, "lastModified");
        // The first variant here is the first one kept, so elements skipped above never supply
        // these values.
        if (lastModified == null && variants != null && !variants.isEmpty()) {
            lastModified = variants.get(0).lastModified;
        }
        String eTag = JsonUtils.getString(offlineResourceJson, "etag");
        if (eTag == null && variants != null && !variants.isEmpty()) {
            eTag = variants.get(0).eTag;
        }

        // parse marks unset fields as checkFrequency -1 and autoUpdate null, which are the
        // sentinels tested below. Example: the entry sets checkFrequency 3600 only and the
        // manifest has autoUpdate full, which yields policy (3600, full).
        UpdatePolicy updatePolicy = UpdatePolicy.parse(offlineResourceJson);
        long checkFrequency = updatePolicy.checkFrequency;
        AutoUpdate autoUpdate = updatePolicy.autoUpdate;
        boolean isReconstructNeeded = false;
        if (checkFrequency < 0) {
            // checkFrequency not set in resource, take it from manifest
            checkFrequency = defaultUpdatePolicy.checkFrequency;
            isReconstructNeeded = true;
        }
        if (autoUpdate == null) {
            // autoUpdate not set in resource, take it from manifest
            autoUpdate = defaultUpdatePolicy.autoUpdate;
            isReconstructNeeded = true;
        }
        // A new object is built only when something was inherited; otherwise the policy parsed
        // from the entry is kept as is.
        if (isReconstructNeeded) {
            updatePolicy = new UpdatePolicy(checkFrequency, autoUpdate);
        }

        return new OfflineResource(url, isPackage, lastModified, eTag, updatePolicy, variants);
    }

    public long getCheckFrequency() {
        // Zero when no policy exists, as for variants.
        return updatePolicy != null ? updatePolicy.checkFrequency : 0;
    }

    public AutoUpdate getAutoUpdate() {
        // Falls back to off both when there is no policy and when the policy has no mode.
        if (updatePolicy != null && updatePolicy.autoUpdate != null) {
            return updatePolicy.autoUpdate;
        }
        return AutoUpdate.off;
    }

    @Override
    public String toString() {
        return "OfflineResource [url=" + url + ", package=" + isPackage + ", lastModified="
                + lastModified + ", etag=" + eTag + ", checkFrequency=" + getCheckFrequency()
                + ", autoUpdate=" + getAutoUpdate() + "]";
    }

}
