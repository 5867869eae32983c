package com.albedor.android.girders.core.network.http.message;

import com.albedor.android.girders.core.network.http.FeatureFlags;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Generic HTTP request structure.
 */
public final class HttpRequest2 {
    /**
     * The request's identifier.
     */
    public String id;
    /**
     * The request's method.
     */
    public String method;
    /**
     * The request's URL.
     */
    public URI uri;
    /**
     * The request's Content-Type.
     */
    public String contentType;
    /**
     * The charset of the request's body.
     */
    public String charset;
    /**
     * A {@link Map} of all the headers in this request.
     */
    public Map<String, String> headers;
    /**
     * The body of this request.
     */
    public byte[] body;
    /**
     * Optional feature flags attached to this request.
     */
    public FeatureFlags featureFlags;

    /**
     * Create an instance with a generated random id.
     */
    public HttpRequest2() {
        // A fresh random UUID, so requests built this way never share an id.
        id = UUID.randomUUID().toString();
    }

    /**
     * Create an instance with a given uri and a generated random id.
     * @param uri The uri of the resource the request should be executed on.
     */
    public HttpRequest2(final URI uri) {
        id = UUID.randomUUID().toString();
        this.uri = uri;
    }

    /**
     * Create an instance with the given parameters.
     * @param identifier An id to be assigned.
     * @param uri The uri of the resource this request should be executed on.
     */
    public HttpRequest2(final String identifier, final URI uri) {
        // Taken as given: it may be null or shared with another request, unlike the other
        // constructors.
        id = identifier;
        this.uri = uri;
    }

    /**
     * Get a {@link Map} of all the headers of this request, creating it on first access.
     * @return The headers.
     */
    public final Map<String, String> getHeaders() {
        // The field is public and may still be null when read directly. Only this getter
        // guarantees a map. The creation is not synchronized.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }
}
