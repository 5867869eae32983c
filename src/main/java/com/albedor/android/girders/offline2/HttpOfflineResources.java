/*
 * Wraps another HTTP executor so that URIs listed in an offline resources manifest are answered
 * from a two-level cache of disk storage and bundled assets, while every other request goes to the
 * wrapped executor. Each call to execute or executeUnchecked goes through executeWith, which loads
 * the manifest, looks up the URI and either builds a 200 response from the cache or delegates.
 * Serving a cached entry may schedule a conditional download on BackgroundExecutor, which writes
 * the fresh bytes back into the same resourceCache. Every update outcome is reported as a local
 * broadcast carrying the URL and the request id. The only state shared between the request path
 * and the background tasks is resourceCache, plus the extraResources list that is registered into
 * every manifest.
 */
package com.albedor.android.girders.offline2;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.EntityUtils;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.cache.CacheEntry;
import com.albedor.android.girders.core.cache.BundleCacheAdapter;
import com.albedor.android.girders.core.cache.DiskCache;
import com.albedor.android.girders.core.cache.LocalBundleCache;
import com.albedor.android.girders.core.cache.TwoLevelCache;
import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.GetRequestHandler;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.HttpExecutor;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.PostRequestHandler;
import com.albedor.android.girders.core.network.http.decorator.HttpExecutorDecorator;
import com.albedor.android.girders.core.network.http.decorator.JsonDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpRuntimeException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.network.http.message.HttpResponse2;
import com.albedor.android.girders.core.network.http.message.RequestBoundResponse;
import com.albedor.android.girders.core.network.http.message.ResponseFactory;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.girders.offline.OfflineResource;
import com.albedor.android.girders.offline.OfflineResourcesManifest;
import com.albedor.android.girders.offline.OfflineResourcesUtils;
import com.albedor.android.girders.offline.UpdatePolicy.AutoUpdate;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Wraps an HTTP executor in order to support the offline resources manifest. If a request has
 * the offline resources support feature flag disabled, then the HTTP request will be executed normally. If the feature
 * flag is enabled, then the URI requested will be searched in the manifest. If the URI is found, the bundled/cached
 * version will be returned.
 */
public final class HttpOfflineResources extends HttpExecutorDecorator {

    /**
     * Manifest address from the configuration. It is compared by exact string equality with
     * request URIs, so a URI that differs only in form, such as a trailing "?", is not treated as
     * the manifest.
     */
    private final String manifestUrl;
    /**
     * Charset used to decode the manifest bytes into JSON.
     */
    private final String charset;
    /**
     * Bundle-backed lower level of resourceCache. It is assigned inside createCache while the
     * constructor is still running, not by the constructor body.
     */
    private BundleCacheAdapter<String> metadataStore;
    /**
     * Cache keyed by resource URL, holding the bytes together with the stored headers and a store
     * timestamp. Request threads read it and background update tasks write to it.
     */
    private final Cache<String, CacheEntry<byte[]>> resourceCache;

    /**
     * Resources registered into every manifest that loadManifest returns, on top of those the
     * manifest JSON declares.
     */
    private List<OfflineResource> extraResources = new ArrayList<OfflineResource>();


    /**
     * Public entry point; it forwards to the private constructor that does the work.
     */
    public HttpOfflineResources(final HttpExecutor2 HttpExecutor2, final HttpConfiguration config) {
        this(HttpExecutor2, config, (byte)0);
    }

    /**
     * The cache is built before manifestUrl and charset are assigned, which is possible because
     * createCache reads config.manifestUri directly instead of the field.
     */
    private HttpOfflineResources(final HttpExecutor2 HttpExecutor2, final HttpConfiguration config, byte dummy) {
        super(HttpExecutor2);
        this.resourceCache = createCache(config);
        this.manifestUrl = config.manifestUri;
        this.charset = config.charset;

    }

    /**
     * Builds the two-level resource cache and stores its bundle level in metadataStore. Any
     * failure, including a malformed manifest URI, is rethrown unchecked, so the object cannot be
     * constructed with a bad configuration.
     */
    private Cache<String, CacheEntry<byte[]>> createCache(HttpConfiguration config) {
        String baseUrl;
        String configId;
        String workspaceMapping;
        BundleCacheAdapter<String> metadataStore;
        try {
            baseUrl = OfflineResourcesUtils.getBaseUrl(config.manifestUri);
            configId = config.bundledResourcesPath;
            workspaceMapping = config.localMappingFile;
            // The bundle cache resolves entries from the bundled resources path, the base URL
            // derived from the manifest URI and the local mapping file.
            metadataStore = new BundleCacheAdapter<String>(new LocalBundleCache<String>(configId, baseUrl, workspaceMapping));
            this.metadataStore = metadataStore;
            // Disk level, limited to diskCacheMaxStorageInBytes inside diskCacheStorageFileDir.
            final DiskCache cacheStorage =
                    new DiskCache(config.diskCacheStorageFileDir, config.diskCacheMaxStorageInBytes);
            Preconditions.checkNotNull(cacheStorage);
            // The disk cache and the bundle adapter are combined, so reads and writes made through
            // resourceCache reach both levels.
            return new TwoLevelCache<>(cacheStorage, this.metadataStore);

        } catch (final Exception e) {
            // The original exception is kept as the cause, so the failing configuration field can
            // be seen from the stack trace.
            throw new RuntimeException("Cannot initialize default cache, plase check the config", e);
        }
    }

    /**
     * Returns the manifest to use for a request to uri and never throws for fetch or parse
     * problems. Every failure is caught and logged, and the empty default manifest, carrying only
     * the extra resources, is returned instead. For the manifest URL itself the raw JSON is read
     * from resourceCache; for any other URI the manifest is requested through this class's own
     * execute.
     */
    private OfflineResourcesManifest loadManifest(final String uri) throws HttpRuntimeException {
        OfflineResourcesManifest offlineResourcesManifest;

        // Fallback result, kept when any step below fails.
        offlineResourcesManifest = new OfflineResourcesManifest(this.manifestUrl);
        // Set only after the bytes were obtained, so the catch block can tell a download failure
        // from a parse failure.
        boolean fetched = false;
        HttpResponse2 getJsonResponse = null;
        try {
            // Reading the manifest from the cache for its own URL stops recursion. When another
            // URI needs the manifest, execute is called with the manifest URL, and that nested
            // call lands in this branch instead of fetching again.
            if (isManifestUrl(uri)) {
            	new StringBuilder().append("Loading manifest '").append(uri).append("' from cache or assets");
                // The manifest must already be in the disk cache or the bundle. Nothing here
                // downloads it when it is absent.
                final CacheEntry<byte[]> entry = this.resourceCache.getIfPresent(uri);
                // A miss drops any stale key and throws. The throw is caught by the handler below,
                // so the caller still receives the default manifest.
                if (entry == null) {
                    Log.e(LOG_TAG,  "Bundled offline resources manifest not found '" + uri + "'");
                    this.resourceCache.invalidate(uri);
                    throw new HttpRuntimeException(uri);
                }

                getJsonResponse = new HttpResponse2();
                getJsonResponse.setResponseData(entry.value);

            } else {
                new StringBuilder().append("Fetching manifest for '").append(uri).append("' with update check for manifest started");

                // The request is built from the configured manifest URL and not from uri. Its
                // string form matches manifestUrl, which routes the nested executeWith call into
                // the cache branch above.
                final URI getJsonRequestURI = new URI(this.manifestUrl);
                final HttpRequest2 getJsonRequest = new HttpRequest2(getJsonRequestURI);

                // This goes through the override in this class, so the manifest response may
                // itself be served from the cache.
                getJsonResponse = execute(getJsonRequest);
            }
            fetched = true;

            final JSONObject manifestObj;
            if ((Object) getJsonResponse instanceof JSONObject) {
                manifestObj = (JSONObject) (Object) getJsonResponse;
            } else {
                // Decodes the response bytes with the configured charset; the converted response
                // carries the parsed JSONObject as its response object.
                getJsonResponse = JsonDecorator.toJsonResponse(getJsonResponse, this.charset);
                manifestObj = (JSONObject) getJsonResponse.getResponseObject();
            }

            // A fresh instance is loaded so that a parse failure leaves the default manifest
            // untouched.
            final OfflineResourcesManifest newResourceManifest = new OfflineResourcesManifest(this.manifestUrl);
            newResourceManifest.load(manifestObj);
            addExtraResources(newResourceManifest);
            offlineResourcesManifest = newResourceManifest;

        } catch (final Exception e) {
            // The message differs by stage: "getting" when the bytes never arrived and "parsing"
            // when the JSON or the manifest load failed.
            Log.e(LOG_TAG, fetched ? "Error parsing offline resources manifest" : "Error getting offline resources manifest", e);
            if (isManifestUrl(uri)) {
                this.resourceCache.invalidate(uri);
            }

        }

        // Registers the extra resources again on whichever manifest is returned, so the default
        // manifest also carries them after a failure.
        addExtraResources(offlineResourcesManifest);

        return offlineResourcesManifest;
    }

    /**
     * Registers the extra resources in the given manifest.
     * 
     * @param manifest An instance of the manifest that will be used.
     */
    private void addExtraResources(final OfflineResourcesManifest manifest) {
        for (final OfflineResource resource : this.extraResources) {
            manifest.register(resource);
        }
    }

    /**
     * Plain equals, so the check is case-sensitive and does no normalisation.
     */
    private boolean isManifestUrl(final String url) {
        return this.manifestUrl.equals(url);
    }

    /**
     * Turns a cache miss into an HttpRuntimeException carrying the URL. Callers use the exception
     * itself as the signal that neither the disk nor the bundle holds the resource.
     */
    private CacheEntry<byte[]> getCachedResource(final String url) throws HttpRuntimeException {
        final CacheEntry<byte[]> entry = this.resourceCache.getIfPresent(url);
        if (entry == null) {
            new StringBuilder().append("Cached version of '").append(url).append("' NOT found in cache or assets bundle");
            throw new HttpRuntimeException(url);

        }
        return entry;
    }

    /**
     * Builds a 200 response for a manifest-listed resource from the cached bytes. Along the way it
     * decides whether a background refresh is due; if not, it broadcasts "not refreshed". On a
     * miss it still schedules a download (with no current entry, so the GET is unconditional) and
     * then rethrows, so the caller fails now and a later request can succeed.
     */
    private HttpResponse2 serveFromCache(final OfflineResourcesManifest manifest, final OfflineResource resource,
            final Map<String, String> headers, final String requestId) {

        final String url = resource.url;

        new StringBuilder().append("Getting cached version for '").append(url).append("', called by request with id: ").append(requestId);

        CacheEntry<byte[]> entry = null;
        try {
            entry = getCachedResource(url);
        } catch (final HttpRuntimeException e) {
            startBackgroundUpdate(manifest, resource, null, headers, requestId);
            throw e;
        }

        // The check is not forced, so only an expired entry whose validators differ from the
        // manifest, under an autoUpdate of full or per_resource, triggers the background task.
        if (isUpdateNeeded(resource, entry, false)) {
            startBackgroundUpdate(manifest, resource, entry, headers, requestId);
        } else {
            new StringBuilder().append("Up-to-date cached version of '").append(url).append("' found in cache, update check will NOT be started, called by request with id: ").append(requestId);
            broadcastNotRefreshed(url, requestId);
        }

        // resource is in assets or is cached, return it
        final byte[] bytes = entry.value;

        String contentType = entry.getContentType();

        // construct response
        final HttpResponse2 response = new HttpResponse2();
        // Served entries are always reported as 200 OK, whatever status code was stored
        // originally. The request's own headers are echoed back as the response headers.
        response.setStatusCode(200);
        response.setReasonPhrase("OK");
        response.setResponseData(bytes);
        response.setHeaders(headers);

        // if the bundled or cached entry has no content type set, try to derive it from the URL
        if (contentType == null) {
            // The extension is derived only when the stored headers give no content type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if ("".equals(extension) && url != null) {
                // try to extract the extension from the url
                final int dotPos = url.lastIndexOf('.');
                final int urlLength = url.length();
                if (dotPos > 0 && dotPos < urlLength && urlLength - dotPos <= 4) {
                    // an url with the format http://www.example.com/file.ext
                    extension = url.substring(dotPos + 1);
                }
            }
            if (extension != null) {
                extension = extension.toLowerCase();
            }
            // The extension is lower-cased first, so "PNG" and "png" map to the same MIME type.
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // fall back to the bare extension when no MIME type is known for it
            if (contentType == null) {
                // When the extension is unknown, the extension text itself (possibly empty or
                // null) becomes the content type.
                contentType = extension;
            }
        }

        response.setContentType(contentType);

        return response;
    }

    /**
     * Decides whether a cached entry should be downloaded again. The entry is first tested for
     * expiry by age, then its stored validators are compared with those in the manifest, and
     * finally the autoUpdate policy must allow it. All three must pass.
     */
    private static boolean isUpdateNeeded(final OfflineResource resource, final CacheEntry<byte[]> entry,
            final boolean forceUpdate) {

        final String url = resource.url;

        Date lastModifiedDate = new Date(entry.lastModified);
        Date expireDate = null;
        boolean expired;
        long currentTime = System.currentTimeMillis();
        // Check frequency is in minutes, and 0 means "never expires by age".
        long minutes = resource.getCheckFrequency();
        if (minutes != 0) {
            // Worked example: with 30 minutes, maxAge is 1,800,000 ms, so an entry stored at time
            // T counts as expired once the current time passes T + 1,800,000. The arithmetic is
            // done in long because minutes is a long.
            long maxAge = 1000 * 60 * minutes;
            expireDate = new Date(lastModifiedDate.getTime() + maxAge);
            expired = currentTime > entry.lastModified + maxAge;
        } else {
            // Without a check frequency, only a forced check (forceUpdate true, from a manual full
            // update) treats the entry as expired.
            expired = forceUpdate;
        }

        new StringBuilder().append("Cached version for '").append(resource.url).append("' was modified: ").append(lastModifiedDate).append(", expires: ").append(expireDate == null ? "never" : expireDate)
                .append(", ").append(expired ? "is expired now" : "is not yet expired").append(", now: ").append(new Date(currentTime));

        boolean update = false;

        if (expired) {
            new StringBuilder().append("Expired cached version of '").append(url).append("' found in cache, autoUpdate=").append(resource.getAutoUpdate().toString() + (forceUpdate ? ", manual check" : ""));

            boolean etagChanged = true;
            String manifestEtag = resource.eTag;
            String manifestLastModified = resource.lastModified;
            // The validator comparison only applies when the manifest declares an ETag or a
            // Last-Modified for the resource. Otherwise etagChanged stays true and an expired
            // entry is always a candidate.
            if (manifestEtag != null || manifestLastModified != null) {
                // etag configured at manifest level
                String resourceEtag = entry.getETag();
                String resourceLastModified = entry.getLastModified();
                // Empty stored validators are treated as absent, so they match a manifest field
                // that is missing.
                resourceEtag = ("".equals(resourceEtag)) ? null : resourceEtag;
                resourceLastModified = ("".equals(resourceLastModified)) ? null : resourceLastModified;
                // A missing manifest ETag counts as a match.
                etagChanged = (manifestEtag == null || TextUtils.equals(manifestEtag, resourceEtag));
                // Unchanged only when both the ETag and the Last-Modified values match. Example:
                // the manifest has ETag "a" and no Last-Modified, and the entry has ETag "a" and
                // Last-Modified "". The empty value becomes null, both pairs match, and no update
                // happens.
                etagChanged = !(etagChanged && TextUtils.equals(manifestLastModified, resourceLastModified));
            }

            if (etagChanged) {
                boolean autoUpdateAllowed = false;
                // A forced check ignores the autoUpdate policy.
                if (forceUpdate) { // it's a forced update
                    autoUpdateAllowed = true;
                } else {
                    AutoUpdate autoUpdate = resource.getAutoUpdate();
                    if (autoUpdate == AutoUpdate.per_resource || autoUpdate == AutoUpdate.full) {
                        autoUpdateAllowed = true;
                    }
                }

                if (autoUpdateAllowed) {
                    update = true;
                    new StringBuilder().append("Expired cached version of '").append(url).append("' will be updated becase of autoUpdate=").append(resource.getAutoUpdate().toString()
                            + (forceUpdate ? " and manual check" : ""));
                } else {
                    new StringBuilder().append("Expired cached version of '").append(url).append("' will NOT be updated becase of autoUpdate=").append(resource.getAutoUpdate().toString());
                }
            } else {
                new StringBuilder().append("Expired cached version of '").append(url).append("' is has same etag and/or last modified as in manifest");
            }
        } else {
            new StringBuilder().append("Up-to date cached version of '").append(url).append("' found in cache");
        }
        return update;
    }

    /**
     * Runs the update on BackgroundExecutor and returns at once, so the calling request never
     * waits for the network. entry may be null, which makes the per-resource download
     * unconditional.
     */
    private void startBackgroundUpdate(final OfflineResourcesManifest manifest, final OfflineResource resource,
            final CacheEntry<byte[]> entry, final Map<String, String> headers, final String requestId) {

        new StringBuilder().append("Starting update check for resource '").append(resource.url).append(" ' in background");

        // The resource's autoUpdate policy is read when the task runs, not when it is submitted.
        final Callable<?> task = new Callable<Object>() {
        	
            @Override
            public Object call() throws Exception {
                final AutoUpdate autoUpdate = resource.getAutoUpdate();
                final String url = resource.url;
                new StringBuilder().append("Checking what kind of update should be started for '").append(url).append("' with autoUpdate=").append(autoUpdate.toString());
                // With full, one stale resource triggers a non-forced pass over the whole
                // manifest. With per_resource only this resource is fetched, and with off nothing
                // is downloaded, even after a cache miss.
                switch (autoUpdate) {
                    case full:
                        new StringBuilder().append("Starting full update check for '").append(url).append("' and other resources");
                        updateAllResources(manifest, headers, false, requestId);
                        break;
                    case per_resource:
                        new StringBuilder().append("Starting update check for '").append(url).append("'");
                        updateResource(resource, entry, headers, requestId);
                        break;
                    case off:
                        new StringBuilder().append("Update check for '").append(url).append("' NOT started because of autoUpdate=\"off\" in manifest");
                        break;
                }
                return null;
            }
        };
        // The returned Future is ignored. Failures inside the update paths are handled there with
        // a failure broadcast.
        BackgroundExecutor.getInstance().submit(task);
    }

    /**
     * Runs one update after another on the calling thread, for every manifest resource that is
     * stale or missing. forceUpdate is passed to the staleness check, so a forced pass also
     * refreshes entries that have no check frequency.
     */
    final void updateAllResources(final OfflineResourcesManifest manifest, final Map<String, String> headers, final boolean forceUpdate,
            final String requestId) {
        int count = 0;
        // Staleness is decided for all resources before any download, so entries refreshed during
        // the loop are not checked again.
        final List<OfflineResource> resourcesForUpdate = findResourcesNeedingUpdate(manifest, forceUpdate);

        new StringBuilder().append("Full update check started, ").append(resourcesForUpdate.size()).append(" will be updated");

        for (final OfflineResource resource : resourcesForUpdate) {
            count++;
            final String url = resource.url;
            CacheEntry<byte[]> entry = null;
            try {
                // A missing entry is passed on as null, which makes updateResource send a GET
                // without validators.
                entry = getCachedResource(url);
            } catch (final HttpRuntimeException e) {
                Log.e(LOG_TAG, "Bundled version for '" + url + "' not found, but update will be started anyway");
            }

            // Outcomes are reported only through broadcasts, so one failing resource does not stop
            // the loop.
            updateResource(resource, entry, headers, requestId);
            new StringBuilder().append("Resource ").append(count).append(" updated");
        }
        new StringBuilder().append("Updated all ").append(resourcesForUpdate.size()).append(" resources");
    }

    /**
     * A resource is selected when it has no cached or bundled entry, or when isUpdateNeeded
     * accepts its entry.
     */
    private List<OfflineResource> findResourcesNeedingUpdate(final OfflineResourcesManifest manifest,
            final boolean forceUpdate) {
        final List<OfflineResource> result = new ArrayList<OfflineResource>();
        for (final OfflineResource resource : manifest.resources.values()) {
            final String url = resource.url;
            try {
                // A cache miss throws and moves the resource into the result through the catch
                // below.
                final CacheEntry<byte[]> entry = getCachedResource(url);
                if (isUpdateNeeded(resource, entry, forceUpdate)) {
                    result.add(resource);
                }
            } catch (final HttpRuntimeException e) {
                result.add(resource);
                Log.e(LOG_TAG, "Bundled version for '" + url + "' not found");
            }
        }

        return result;
    }

    /**
     * Downloads one resource through the wrapped executor and stores it in resourceCache. Stored
     * ETag and Last-Modified values are sent as validators. A 304 only refreshes the stored
     * timestamp, a 200 with a body replaces the entry, and any other result or exception ends in a
     * failure broadcast. Nothing is thrown to the caller.
     */
    final void updateResource(final OfflineResource resource, final CacheEntry<byte[]> currentEntry,
            final Map<String, String> originalHeaders, final String requestId) {

        final String url = resource.url;
        new StringBuilder().append("Update check started for '").append(url).append("'");

        try {

            // The caller's header map is copied, so validators stay local to this request. A new
            // map is created only when none was given and a validator has to be added.
            Map<String, String> headers = (originalHeaders == null) ? null : new HashMap<String, String>(originalHeaders);
            // Validators are added only when they are non-empty. Without a current entry only the
            // caller's headers are sent.
            if (currentEntry != null) {
                final String lastModified = currentEntry.getLastModified();
                final String etag = currentEntry.getETag();
                if (!TextUtils.isEmpty(lastModified)) {
                    if (headers == null) {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("If-Modified-Since", lastModified);
                }
                if (!TextUtils.isEmpty(etag)) {
                    if (headers == null) {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("If-None-Match", etag);
                }
            }

            // The download carries the requestId of the originating request, so the broadcasts can
            // be matched to it.
            final URI getJsonRequestURI = new URI(url);
            final HttpRequest2 getRequest = new HttpRequest2(requestId, getJsonRequestURI);
            getRequest.headers = headers;

            // The superclass implementation is used instead of the override in this class, so the
            // download does not go through the manifest lookup and cache serving again.
            HttpResponse2 bundledResponse = super.execute(getRequest);
            // Binds the response to the request id before it is inspected.
            bundledResponse = ResponseFactory.wrap(getRequest.id, bundledResponse);

            // A missing response counts as a failure and is broadcast as one.
            if (bundledResponse == null) {
                broadcastFailure(url, requestId);
                Log.w(LOG_TAG, new StringBuilder().append("Error while trying to refresh the offline resource ").append(url).append(" , called by request with id: ").append(requestId).toString());
                return;
            }

            int statusCode = bundledResponse.getStatusCode();
            byte[] data = bundledResponse.getResponseData();
            Header[] headerArray = null;
            // When the response object is a raw HttpResponse, its status line, its headers and its
            // fully read entity body replace the values taken from the wrapper.
            if (bundledResponse.getResponseObject() instanceof HttpResponse) {
                HttpResponse httpResponse = (HttpResponse) bundledResponse.getResponseObject();

                StatusLine statusLine = httpResponse.getStatusLine();
                // The wrapper's status code is kept when the raw response has no status line.
                statusCode = (statusLine == null) ? statusCode : statusLine.getStatusCode();

                headerArray = httpResponse.getAllHeaders();

                // A raw response without an entity leaves data null, which later sends a 200 to
                // the failure branch.
                data = (httpResponse.getEntity() == null) ? null : EntityUtils.toByteArray(httpResponse.getEntity());
                
            } else if (bundledResponse instanceof RequestBoundResponse) {
                // unwrap nested request bound responses down to the innermost one
                RequestBoundResponse boundedResponse = (RequestBoundResponse) bundledResponse;
                // Wrappers can be nested. The loop walks down to the innermost
                // RequestBoundResponse, whose inner response holds the real headers.
                while ((boundedResponse != null)
                       && (boundedResponse.response instanceof RequestBoundResponse)) {
                    boundedResponse = (RequestBoundResponse) boundedResponse.response;
                }
                
                if (boundedResponse != null) {
                    HttpResponse2 bundledResponse2 = boundedResponse.response;
                    if ((bundledResponse2 != null) && (bundledResponse2.headers != null)) {
                        // Copies the header map into Header objects so CacheEntry.parseHeaders can
                        // read validators and the content type from them.
                        headerArray = new Header[ bundledResponse2.headers.size() ];
                        int i = 0;
                        for (Map.Entry<String, String> pair : bundledResponse2.headers.entrySet()) {
                            headerArray[ i++ ] = new BasicHeader(pair.getKey(), pair.getValue());
                        }
                       
                    }
                }
            }

            // Only 304 and 200 count as successful codes. Anything else is logged as an error
            // before the branch below handles it.
            if ((statusCode != ENTITY_NOT_MODIFIED) && (statusCode != HTTP_OK)) {
                Log.e(LOG_TAG, new StringBuilder().append("Recived error ").append(statusCode).append(" status code for '").append(url).append("', called by request with id: ").append(requestId)
                        .toString());
            } else {
                new StringBuilder().append("Recived ").append(statusCode).append(" status code for '").append(url).append("', called by request with id: ").append(requestId);
            }

            // 304 keeps the stored bytes and headers and only resets the timestamp, so the
            // check-frequency window starts again from now. It needs a current entry; without one,
            // an exception is thrown inside the try and ends in the failure broadcast.
            if (statusCode == ENTITY_NOT_MODIFIED) {
                new StringBuilder().append("Server responded with 304, resource '").append(url).append("' is not modified on server sice we last checked, called by request with id: ").append(requestId);
                final String storeUrl = resource.url;
                final CacheEntry<byte[]> entry = new CacheEntry<byte[]>(currentEntry.value, System.currentTimeMillis(), currentEntry.getHeaders());
                this.resourceCache.put(storeUrl, entry);

                new StringBuilder().append("Stored NOT modified in cache '").append(storeUrl).append("', Last modified: ").append(entry.getLastModified()).append(", Etag: ").append(entry.getETag())
                        .append(", ContentType: ").append(entry.getETag());
                broadcastNotRefreshed(url, requestId);

            } else if (statusCode == HTTP_OK && data != null) {

                final String storeUrl = resource.url;
                // The new entry's timestamp is the store time and not the server's Last-Modified.
                // Age-based expiry is measured from this moment.
                final CacheEntry<byte[]> entry = new CacheEntry<byte[]>(data, System.currentTimeMillis(),
                        CacheEntry.parseHeaders(headerArray));
                this.resourceCache.put(storeUrl, entry);

                new StringBuilder().append("Stored in cache '").append(storeUrl).append("', Last modified: ").append(entry.getLastModified()).append(", Etag: ").append(entry.getETag()).append(", ContentType: ")
                        .append(entry.getContentType());

                // Listeners in the same process learn which URL was refreshed and for which
                // request.
                Intent bcastintent = new Intent(BROADCAST_RESOURCE_REFRESHED);
                bcastintent.putExtra(BROADCAST_REFRESHED_NAME, url);
                bcastintent.putExtra(BROADCAST_RESOURCE_REQUEST_ID, requestId);
                LocalBroadcastManager.getInstance(GirdersApplication.getInstance()).sendBroadcast(bcastintent);
                new StringBuilder().append("Broadcasted BROADCAST_RESOURCE_REFRESHED for '").append(url).append("', called by request with id: ").append(requestId);
            } else {
                // Covers non-200/304 codes and a 200 without a body.
                Log.w(LOG_TAG, new StringBuilder().append("Error while trying to download offline resource '").append(url).append("', status code ").append(statusCode)
                        .append(" recived, called by request with id: ").append(requestId).toString());
                broadcastFailure(url, requestId);
            }

        } catch (final Exception e) {
            // Any exception during the request or while storing the entry, including a malformed
            // URL, becomes a failure broadcast and a warning log.
            broadcastFailure(url, requestId);
            Log.w(LOG_TAG, new StringBuilder().append("Error while trying to download offline resource '").append(url).append("', called by request with id: ").append(requestId).toString(), e);
        }
    }

    /**
     * Reports that a resource was served or checked without new content, keyed by URL and request
     * id, through the application-wide LocalBroadcastManager.
     */
    private static void broadcastNotRefreshed(final String url, final String requestId) {
        Intent bcastintent = new Intent(BROADCAST_RESOURCE_NOT_REFRESHED);
        bcastintent.putExtra(BROADCAST_REFRESHED_NAME, url);
        bcastintent.putExtra(BROADCAST_RESOURCE_REQUEST_ID, requestId);
        LocalBroadcastManager.getInstance(GirdersApplication.getInstance()).sendBroadcast(bcastintent);
        new StringBuilder().append("Broadcasted BROADCAST_RESOURCE_NOT_REFRESHED for '").append(url).append("', called by request with id: ").append(requestId);
    }

    /**
     * Reports a failed update with the same extras as the other broadcasts, so a single receiver
     * can tell them apart by action.
     */
    private static void broadcastFailure(final String url, final String requestId) {
        Intent bcastintent = new Intent(BROADCAST_RESOURCE_FAILURE);
        bcastintent.putExtra(BROADCAST_REFRESHED_NAME, url);
        bcastintent.putExtra(BROADCAST_RESOURCE_REQUEST_ID, requestId);
        LocalBroadcastManager.getInstance(GirdersApplication.getInstance()).sendBroadcast(bcastintent);
        new StringBuilder().append("Broadcasted BROADCAST_RESOURCE_FAILURE for '").append(url).append("', called by request with id: ").append(requestId);
    }

    /**
     * Uses a GetRequestHandler around the wrapped executor for requests that need network access.
     */
    @Override
    public final HttpResponse2 execute(HttpRequest2 httpRequest)
            throws HttpGeneralException, HttpWrappedException,
            HttpRequestException, HttpStatusException, SerializationException,
            IOException {

    	final HttpExecutor requestExecutor = new GetRequestHandler(this.decorated);
    	return executeWith(httpRequest, requestExecutor);

    }

    /**
     * Same flow as execute, but delegation goes through a PostRequestHandler around the wrapped
     * executor.
     */
    @Override
    public final HttpResponse2 executeUnchecked(HttpRequest2 httpRequest)
            throws HttpRequestException, HttpWrappedException,
            HttpGeneralException, HttpStatusException, SerializationException,
            IOException {

        final HttpExecutor requestExecutor = new PostRequestHandler(this.decorated);
        return executeWith(httpRequest, requestExecutor);

    }

    // launch the corresponding executor to perform the request
    private HttpResponse2 executeWith(HttpRequest2 httpRequest, final HttpExecutor requestExecutor)
            throws HttpGeneralException, HttpWrappedException,
            HttpRequestException, HttpStatusException, SerializationException,
            IOException {

        HttpResponse2 originalResponse = null;
        FeatureFlags httpFeatures = httpRequest.featureFlags;
        // Missing feature flags count as enabled, so offline support is on by default.
        if (httpFeatures == null || httpFeatures.enableOfflineResourcesSupport) {
            final String uri = httpRequest.uri.toString();

            String.format("%s '%s', called by request with id: %s ",  requestExecutor.getName(), uri, httpRequest.id);

            // The manifest is loaded again on every request, from the cache for the manifest URL
            // and otherwise through a nested execute.
            final OfflineResourcesManifest manifest = loadManifest(uri);

            OfflineResource resource = null;
            // if explicitly requested or manifest itself, go ahead and search the resource
            if (isManifestUrl(uri) || manifest.manifestUrl.equals(uri) || manifest.getResource(uri) != null) {
                resource = manifest.getResource(uri);
            }

            // A resource is found only when the manifest lists this exact URI. Matching the
            // manifest URL alone does not guarantee one.
            if (resource != null) {
                originalResponse = serveFromCache(manifest, resource, httpRequest.getHeaders(), httpRequest.id);
            } else {
                // pass the request to the next provider
                originalResponse = requestExecutor.execute(httpRequest);
            }

        } else {
            // get information from bundle/cache disabled, pass the request
            // through
            originalResponse = requestExecutor.execute(httpRequest);
            
        }

        // Both paths, cached and delegated, are wrapped with the request id before returning.
        return ResponseFactory.wrap(httpRequest.id, originalResponse);
    }

    // ----- static section

    private static final String LOG_TAG = "HttpOfflineResourcesSupport";

    /**
     * Status codes compared in updateResource: 304 keeps the entry, 200 replaces it.
     */
    private static final int ENTITY_NOT_MODIFIED = HttpStatus.SC_NOT_MODIFIED;
    private static final int HTTP_OK = HttpStatus.SC_OK;

    /**
     * Intent actions for the three update outcomes: refreshed, not refreshed and failure.
     */
    private static final String BROADCAST_RESOURCE_REFRESHED = "broadcast.resource.refreshed";
    private static final String BROADCAST_RESOURCE_NOT_REFRESHED = "broadcast.resource.not.refreshed";
    private static final String BROADCAST_RESOURCE_FAILURE = "broadcast.resource.failure";
    /**
     * Extra keys shared by all three broadcasts: the resource URL and the id of the request that
     * triggered the check.
     */
    private static final String BROADCAST_REFRESHED_NAME = "broadcast.refreshed.name";
    private static final String BROADCAST_RESOURCE_REQUEST_ID = "broadcast.resource.request.id";

}
