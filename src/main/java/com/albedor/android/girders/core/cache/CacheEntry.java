package com.albedor.android.girders.core.cache;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A container for a cached object together with its HTTP headers.
 * @param <T> the type of the cached content
 */
public final class CacheEntry<T> {
  static final String LAST_MODIFIED_HEADER = "Last-Modified";
  static final String E_TAG_HEADER = "ETag";
  static final String CONTENT_TYPE_HEADER = "Content-Type";

  /** The content of the cache entry. */
  public final T value;

  /** The last modification time of the entry. */
  public final long lastModified;

  /** The map containing the metadata for the entry in (key, value) pairs */
  private Map<String, String> headers;

  public CacheEntry(T value, long lastModified, Map<String, String> headers) {
    this.value = value;
    this.lastModified = lastModified;
    // The map is copied defensively; null becomes an immutable empty map, so headers is never null
    // after construction.
    this.headers = (headers != null) ? new HashMap<String, String>(headers) : Collections.<String, String>emptyMap();
  }

  /**
   * If a header name repeats, the last value wins.
   */
  public static Map<String,String> parseHeaders(Header[] headers) {
    Map<String, String> headerMap;
    if (headers == null) {
      headerMap = Collections.emptyMap();
    } else {
      headerMap = new HashMap<String, String>(headers.length);
      for (Header header : headers) {
        headerMap.put(header.getName(), header.getValue());
      }
    }
    return headerMap;
  }

  /**
   * Gets the {@link CacheEntry#LAST_MODIFIED_HEADER} value.
   *
   * @return the value of the "Last-Modified" http header. {@code null} if not set.
   */
  public final String getLastModified() {
    return headers != null ? headers.get(LAST_MODIFIED_HEADER) : null;
  }

  /**
   * Gets the {@link CacheEntry#E_TAG_HEADER} value.
   *
   * @return the value of the "ETag" http header. {@code null} if not set.
   */
  public final String getETag() {
    return headers != null ? headers.get(E_TAG_HEADER) : null;
  }

  /**
   * Gets the {@link CacheEntry#CONTENT_TYPE_HEADER} value.
   *
   * @return the value of the "Content-Type" http header. {@code null} if not set.
   */
  public final String getContentType() {
    return headers != null ? headers.get(CONTENT_TYPE_HEADER) : null;
  }

  public final Map<String, String> getHeaders() {
    // Returns a copy, so callers cannot change the entry's headers.
    return headers != null ? new HashMap<String, String>(headers) : null;
  }
}
