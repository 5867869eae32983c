package com.albedor.android.girders.core.cache;

/**
 * Adapts a {@link LocalBundleCache} to the cache interface. Only retrieval is supported,
 * puts are ignored.
 */
public final class BundleCacheAdapter<K> extends ReadOnlyCache {
  private LocalBundleCache<K> bundleCache;

  public BundleCacheAdapter(LocalBundleCache<K> bundleCache) {
    this.bundleCache = bundleCache;
  }

  @Override
  public final Object getIfPresent(Object key) {
    byte[] result = bundleCache.getBundle(key);
    // Bundled assets carry no timestamp or headers, so 0 and an empty header map are used.
    return result != null ? new CacheEntry<byte[]>(result, 0l, null) : null;
  }

  @Override
  public final void put(Object key, Object value) {
    // puts are ignored
  }
}
