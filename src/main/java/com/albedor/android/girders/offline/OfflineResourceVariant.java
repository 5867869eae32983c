package com.albedor.android.girders.offline;

import java.util.List;

import com.albedor.android.girders.offline.UpdatePolicy.AutoUpdate;

/**
 * A variant of an offline resource, described by a list of tags.
 */
public final class OfflineResourceVariant extends OfflineResource {

    private final List<String> tags;

    public OfflineResourceVariant(final List<String> tags, final String url,
            final String lastModified, final String etag) {
        // Variants never carry an update policy or nested variants, and are never packages. The
        // policy of the owning resource applies to them.
        super(url, false, lastModified, etag, null, null);
        this.tags = tags;
    }

    @Override
    public long getCheckFrequency() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AutoUpdate getAutoUpdate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        // The inherited toString reads the update policy, which a variant does not have.
        return "OfflineResourceVariant [tags=" + tags + ", url=" + url + ", lastModified="
                + lastModified + ", etag=" + eTag + "]";
    }

}
