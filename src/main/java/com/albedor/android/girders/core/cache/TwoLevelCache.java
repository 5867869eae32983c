package com.albedor.android.girders.core.cache;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.albedor.android.girders.core.async.FunctionCallable;
import com.albedor.android.girders.core.async.ThreadConfined;

/**
 * A two level cache. Hits with items in the level 1 cache avoids checks of the second cache.
 * Writes are written to both caches. Items found only in the level 2 cache are copied to the
 * level 1 cache.
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of mapped values
 */
public final class TwoLevelCache<K, V> extends AbstractCache<K, V> {
  private ThreadConfined<ProtectedCaches> threadConfined;

  public TwoLevelCache(final Cache<K, V> level1Cache, final Cache<K, V> level2Cache) {
    // The level 1 cache is required and checked here; the level 2 cache may be null.
    Preconditions.checkNotNull(level1Cache);
    final ProtectedCaches protectedCaches = new ProtectedCaches(level1Cache, level2Cache);
    threadConfined = new ThreadConfined<ProtectedCaches>() {
      @Override
      public final ProtectedCaches currentValue() {
        return protectedCaches;
      }
    };
  }

  @Override
  public final V getIfPresent(final Object key) {
    V value = null;
    try {
      // All cache access goes through the thread confined wrapper, so both levels are only touched
      // from its context and get() waits for the result.
      value = threadConfined.executeAsync(new FunctionCallable<ProtectedCaches, V>() {
        @SuppressWarnings("unchecked")
        @Override
        public V compute(ProtectedCaches protectedCaches) throws Exception {
          V value = protectedCaches.level1Cache.getIfPresent(key);
          if (value == null && protectedCaches.level2Cache != null) {
            value = protectedCaches.level2Cache.getIfPresent(key);
            if (value != null) {
              // Promotes a level 2 hit into level 1 so later lookups stop there.
              protectedCaches.level1Cache.put((K) key, value);
            }
          }
          return value;
        }
      }).get();
    } catch (Exception e) {
      // Errors are logged and reported as a cache miss.
      Log.w(null, "Problem executing getIfPresent", e);
    }
    return value;
  }

  @Override
  public final void put(final K key, final V value) {
    try {
      threadConfined.executeAsync(new FunctionCallable<ProtectedCaches, Object>() {
        @SuppressWarnings("unchecked")
        @Override
        public Object compute(ProtectedCaches protectedCaches) throws Exception {
          protectedCaches.level1Cache.put(key, value);
          if (protectedCaches.level2Cache != null) {
            protectedCaches.level2Cache.put(key, value);
          }

          return null; // does not matter
        }
      }).get();
    } catch (Exception e) {
      Log.w(null, "Problem executing put", e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void invalidate(final Object key) {
    try {
      threadConfined.executeAsync(new FunctionCallable<ProtectedCaches, Object>() {
        @Override
        public Object compute(ProtectedCaches protectedCaches) throws Exception {
          // Level 2 is invalidated first so a concurrent read cannot copy a stale level 2 value
          // back into level 1.
          if (protectedCaches.level2Cache != null) {
            protectedCaches.level2Cache.invalidate(key);
          }
          protectedCaches.level1Cache.invalidate(key);
          return null; // does not matter
        }
      }).get();
    } catch (Exception e) {
      Log.w(null, "Problem executing invalidate", e);
    }
  }

  @SuppressWarnings("unused")
  private final class ProtectedCaches {
    Cache<K, V> level1Cache;
    Cache<K, V> level2Cache;

    public ProtectedCaches(Cache<K, V> level1Cache, Cache<K, V> level2Cache) {
      this.level1Cache = level1Cache;
      this.level2Cache = level2Cache;
    }
  }
}
