package com.albedor.android.girders.core.cache;

import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.io.persistence.FileStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class LocalBundleCache<K> extends ReadOnlyCache<K, byte[]> {
  private final String assetsDir;
  private final String baseUrl;
  private Map<String, String> localMapping;

  @Override
  public final byte[] getIfPresent(Object key) {
    return getBundle(key);
  }

  @Override
  public final void put(K key, byte[] value) {
    // puts are ignored
  }

  private LocalBundleCache(String assetsDir, String baseUrl, Map<String, String> localMapping) {
    this.assetsDir = assetsDir;
    this.baseUrl = baseUrl;
    this.localMapping = localMapping;
  }

  public LocalBundleCache(String assetsDir, String baseUrl, String mappingFilename) throws IOException {
    this(assetsDir, baseUrl, loadMapping(assetsDir, mappingFilename));
  }

  private static Map<String, String> loadMapping(String assetsDir, String mappingFilename) throws IOException {
    Map<String, String> result = new HashMap<String, String>();
    // An empty or null file name gives an empty mapping, so every lookup falls back to the derived
    // file name.
    if (!TextUtils.isEmpty(mappingFilename)) {
      String text = IoUtils.readString(FileStorage.openAsset(assetsDir + "/" + mappingFilename), "UTF-8");
      String lineSep = System.getProperty("line.separator");

      // Lines are split on the platform line separator, so a file written with other line endings
      // may not split.
      for (String line : text.split(lineSep)) {
        // The last '=' is the separator, so urls that contain '=' still map correctly. Lines
        // without '=' or starting with it are skipped.
        int sepIndex = line.lastIndexOf('=');

        if (sepIndex > 0) {
          String url = line.substring(0, sepIndex);
          String filename = line.substring(sepIndex + 1);
          result.put(url.trim(), filename.trim());
        }
      }
    }

    return result;
  }

  /**
   * Retrieves an asset from the local storage based on the provided url (from the mapping file).
   *
   * @param url the url of the web resource that will be used for mapping to asset (and the result of
   * this method will be used instead of consuming this web resource)
   * @return the content of the file asset or {@code null} if it could not be loaded
   */
  public final byte[] getBundle(Object url) {
    String filename = null;
    if (url instanceof String) {
      String urlStr = (String) url;
      filename = localMapping.get(urlStr);

      // if there is no such mapping, try the url without the base url
      if (filename == null) {
        // baseUrl is used as a regular expression, so characters such as '.' or '?' in it match
        // more than literally.
        String short_url = urlStr.replaceAll(baseUrl, "");
        filename = localMapping.get(short_url);
        if (filename == null) {
          // Query characters become underscores; for example "a?b&c" maps to "a_b_c".
          filename = short_url.replaceAll("[\\?\\&]", "_");
        }
      }
    }

    if (filename == null) {
      // Non-String keys are rejected; String keys always end up with a file name.
      throw new IllegalArgumentException("The key must be String");
    }

    // Exactly one slash is inserted between the directory and the file name when neither side has
    // one.
    if (!assetsDir.endsWith("/") && !filename.startsWith("/")) {
      filename = "/" + filename;
    }

    return readAsset(assetsDir + filename);
  }

  /**
   * A missing or unreadable asset gives null instead of an exception.
   */
  private static byte[] readAsset(String filename) {
    byte[] bytes = null;
    if (filename != null) {
      try {
        bytes = IoUtils.readBytes(FileStorage.openAsset(filename));
        Log.d("LocalBundleCache", "File '" + filename + "' loaded from assets");
      } catch (FileNotFoundException e) {
        Log.w("LocalBundleCache", "File '" + filename + "' not found in assets");
      } catch (IOException e) {
        Log.w("LocalBundleCache", "Error loading file '" + filename + "' from assets", e);
      }
    }
    return bytes;
  }

  @Override
  public final void invalidate(Object key) {
    // invalidation is ignored
  }
}
