package com.albedor.android.girders.core.cache;

import com.google.common.cache.AbstractCache;

/**
 * This cache is read-only and does not allow modifications. All modifications will throw
 * {@link UnsupportedOperationException}
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of mapped values
 */
public abstract class ReadOnlyCache<K, V> extends AbstractCache<K, V> {
  /**
   * Subclasses may override this to ignore puts rather than throw.
   */
  @Override
  public void put(K key, V newValue) {
    throw new UnsupportedOperationException("Should not call put() on this Cache");
  }

  @Override
  public void invalidate(Object key) {
    throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
  }
}
