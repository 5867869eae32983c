/*
 * Persists CacheEntry values with byte-array content in a DiskLruCache under the application cache
 * directory. Each key is hashed to lowercase hex first, so put, getIfPresent and invalidate agree
 * only when a key's toString equals the String given to put. An entry has three values: index 0
 * holds lastModified as text, index 1 the raw bytes, and index 2 the header map in Java
 * serialization; toCacheEntry reads that layout back. I/O failures are logged and become a skipped
 * write or a null result.
 */
package com.albedor.android.girders.core.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.common.cache.AbstractCache;
import com.jakewharton.disklrucache.DiskLruCache;
import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.crypto.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Cache that stores its entries on disk, backed by an LRU disk cache.
 */
public final class DiskCache extends AbstractCache {
  private DiskLruCache diskLruCache;

  public DiskCache(String storageFileDir, long maxStorageInBytes) throws IOException, PackageManager.NameNotFoundException {
    PackageInfo packageInfo = GirdersApplication.getInstance().getPackageManager()
      .getPackageInfo(GirdersApplication.getInstance().getPackageName(), 0);

    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    long freeBlocks = statFs.getFreeBlocks();
    // Capacity is the smaller of the requested maximum and a quarter of the free space on the data
    // partition; e.g. 1,000,000 free blocks of 4096 bytes give 1,024,000,000 bytes, so a
    // 10,000,000 byte maximum wins.
    long noBytes = Math.min(maxStorageInBytes, freeBlocks * statFs.getBlockSize() / 4);

    Context context = GirdersApplication.getInstance();
    File diskCacheDir = new File(context.getCacheDir().getPath() + File.separator + storageFileDir);
    Log.i(DiskCache.class.getSimpleName(), "Data for the cache will be stored in " + diskCacheDir.getAbsolutePath());
    // The app version code is the cache version, so DiskLruCache discards stored entries after an
    // app update; 3 is the number of values per entry.
    diskLruCache = DiskLruCache.open(diskCacheDir, packageInfo.versionCode, 3, noBytes);
  }

  @Override
  public final void put(Object keyObject, Object entryObject) {
    // The key must be a String and the entry value a byte array, or these casts throw
    // ClassCastException.
    String key = (String) keyObject;
    CacheEntry cacheEntry = (CacheEntry) entryObject;
    key = hashKey(key);
    DiskLruCache.Editor diskLruCacheEditor = null;
    try {
      diskLruCacheEditor = diskLruCache.edit(key);
      if (diskLruCacheEditor == null) {
        // Another put of the same key is still writing; that one stores the entry.
        return;
      }
      String lastModified = String.valueOf(cacheEntry.lastModified);

      Writer writer = null;
      try {
        // Index 0 holds lastModified as decimal UTF-8 text, which toCacheEntry parses back with
        // Long.parseLong.
        writer = new OutputStreamWriter(diskLruCacheEditor.newOutputStream(0), Charset.forName("UTF-8"));
        writer.write(lastModified);
      } finally {
        IoUtils.closeQuietly(writer);
      }

      if (cacheEntry.value != null) {
        OutputStream os = diskLruCacheEditor.newOutputStream(1);
        os.write((byte[]) cacheEntry.value);
        os.close();
      }

      Map<String, String> headers = cacheEntry.getHeaders();
      // getHeaders returns a fresh HashMap, which is serializable; it is built in memory first and
      // then copied to index 2.
      if (headers != null) {
        OutputStream os = diskLruCacheEditor.newOutputStream(2);
        ByteArrayOutputStream bos =  new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(bos);

        objectStream.writeObject(headers);
        objectStream.close();

        bos.writeTo(os);
        bos.close();
        os.close();
      }

      // commit the edit; if writing failed the entry is removed again
      diskLruCacheEditor.commit();

      try {
        // A flush failure is only logged, because the entry is already committed.
        diskLruCache.flush();
      } catch (IOException e) {
        Log.w(DiskCache.class.getSimpleName(), "Cannot writte to disk cache", e);
      }
    } catch (IOException e) {
      Log.w(DiskCache.class.getSimpleName(), "Cannot write the resource", e);
    } finally {
      // An edit that failed before its commit is dropped, so the key can be written again.
      if (diskLruCacheEditor != null) {
        diskLruCacheEditor.abortUnlessCommitted();
      }
    }
  }

  @Override
  public final Object getIfPresent(Object key) {
    return readEntry(key);
  }

  @Override
  public final void invalidate(Object keyObject) {
    // Uses the same hashing as put, so only a matching String form finds the entry.
    String key = hashKey(keyObject.toString());
    try {
      diskLruCache.remove(key);
    } catch(IOException e) {
      // removal failures are ignored
    }
  }

  private CacheEntry<byte[]> readEntry(Object keyObject) {
    String key = hashKey(keyObject.toString());

    CacheEntry<byte[]> result = null;
    DiskLruCache.Snapshot diskLruSnapshot = null;
    try {
      diskLruSnapshot = diskLruCache.get(key);
      result = toCacheEntry(diskLruSnapshot);
    } catch (IOException e) {
      // Read failures, including an unresolvable header class, are logged and give a null result.
      Log.w(DiskCache.class.getSimpleName(), "Cannot read the resource with key " + key, e);
    } finally {
      // Closing the snapshot closes its three streams.
      IoUtils.closeQuietly(diskLruSnapshot);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static CacheEntry<byte[]> toCacheEntry(DiskLruCache.Snapshot diskLruSnapshot) throws IOException {
    CacheEntry<byte[]> cacheEntry = null;

    if (diskLruSnapshot != null) {
      // A missing key gives a null snapshot and so a null entry; otherwise the three indexes are
      // read as put wrote them.
      long lastModified = Long.parseLong(diskLruSnapshot.getString(0));
      byte[] bytes = IoUtils.readBytes(diskLruSnapshot.getInputStream(1));
      InputStream headersStream = diskLruSnapshot.getInputStream(2);

      ObjectInputStream objectInputStream = new ObjectInputStream(headersStream);
      Map<String, String> headers = null;
      try {
        headers = (Map<String, String>) objectInputStream.readObject();
      } catch (ClassNotFoundException e) {
        // Wrapping lets the IOException handler in readEntry log it and return null instead of
        // failing the caller.
        throw new IOException(e);
      }
      cacheEntry = new CacheEntry<byte[]>(bytes, lastModified, headers);
    }

    return cacheEntry;
  }

  private static String hashKey(String key) {
    // Uses the platform default charset, so one string maps to one key only while that charset
    // stays the same.
    byte[] bytes = Hashing.sha256Digest(key.getBytes(Charset.defaultCharset()));
    StringBuilder builder = new StringBuilder();
    for (byte aByte : bytes) {
      // Each digest byte becomes two lowercase hex digits, negatives included: 0x0a gives "0a" and
      // -1 gives "ff", so an n-byte digest yields a 2n-character key.
      builder.append(String.format("%02x", aByte));
    }
    return builder.toString();
  }
}
