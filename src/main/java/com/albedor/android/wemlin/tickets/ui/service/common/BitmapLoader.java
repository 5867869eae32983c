package com.albedor.android.wemlin.tickets.ui.service.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads and caches bitmaps from urls.
 */
public final class BitmapLoader {

    /** The memory cache. */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2);

    /** The disk cache. */
    private File cacheDir;

    /**
     * Instantiates a new bitmap loader.
     */
    public BitmapLoader() {
        cacheDir = TicketsApplication.getInstance2().getCacheDir();
    }

    /**
     * Loads a bitmap from given url synchronously. The disk and memory cache is
     * used if possible.
     *
     * @param address
     *            The address to load the bitmap from.
     *
     * @return The bitmap.
     *
     * @throws IOException
     *             Signals that an input/output exception occurred.
     */
    public Bitmap loadBitmap(String address) throws IOException {
        // Lookup order is memory, then disk, then network. Only a download writes to both caches.
        Bitmap cachedBitmap = bitmapCache.get(address);
        if (cachedBitmap == null) {
            cachedBitmap = loadCachedBitmap(address);
            if (cachedBitmap == null) {
                // load from url
                Bitmap downLoadedBitmap = downloadBitmap(address);

                // scale bitmap
                int originalWidth = downLoadedBitmap.getWidth();
                int originalHeight = downLoadedBitmap.getHeight();
                // Bitmaps wider than 500 or taller than 200 are scaled down, with the aspect ratio
                // kept. The factor is the smaller of the two ratios. For example, 1000x100 gives
                // 0.5, so the result is 500x50. But 400x300 gives 200/300 ≈ 0.67, so the result is
                // 267x200.
                if (originalWidth > 500 || originalHeight > 200) {
                    float ratio0 = 500f / originalWidth;
                    float ratio1 = 200f / originalHeight;
                    float scaleFactor = Math.min(ratio0, ratio1);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleFactor, scaleFactor);
                    cachedBitmap = Bitmap.createBitmap(downLoadedBitmap, 0, 0, originalWidth, originalHeight, matrix, false);
                } else {
                    cachedBitmap = downLoadedBitmap;
                }

                // The memory cache holds only two entries and counts entries, not bytes.
                bitmapCache.put(address, cachedBitmap);

                // cache to disk
                FileOutputStream fileOutputStream = null;
                // A failure to write to disk is ignored, and the bitmap is still returned.
                try {
                    File cacheFile = cacheFile(address);
                    fileOutputStream = new FileOutputStream(cacheFile);
                    // PNG ignores the quality value of 100, since the format is lossless.
                    cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } catch (IOException e) {
                    // failed to cache
                } finally {
                    IoUtils.closeQuietly(fileOutputStream);
                }
            }
        }

        return cachedBitmap;
    }

    /**
     * Load cached a bitmap from disk.
     *
     * @param address
     *            The address to load the cached bitmap from disk.
     *
     * @return The bitmap or null, if the bitmap is not available.
     */
    private Bitmap loadCachedBitmap(String address) {
        Bitmap bitmap = null;
        try {
            File cacheFile = cacheFile(address);
            if (cacheFile.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // decodeFile returns null for an unreadable file, and the caller then downloads
                // again.
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), bmOptions);
            }
        } catch (IOException e) {
            // return null if an IOException occurs
        }
        return bitmap;
    }

    /**
     * The disk cache file for a given url.
     *
     * @param address
     *            The url.
     *
     * @return The disk cache file.
     *
     * @throws UnsupportedEncodingException
     *             Appears if UTF-8 is not available.
     */
    private File cacheFile(String address) throws UnsupportedEncodingException {
        // The URL-encoded address becomes a single flat file name in the cache directory. The same
        // address always maps to the same file.
        return new File(cacheDir, URLEncoder.encode(address, "UTF-8"));
    }

    /**
     * Download bitmap from url.
     *
     * @param address
     *            The url to load the bitmap from.
     *
     * @return The loaded bitmap.
     *
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static Bitmap downloadBitmap(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = null;
        try {
            input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode. Callers that scale the result
            // then dereference it.
            return BitmapFactory.decodeStream(input);
        } finally {
            // Only the stream is closed here. The connection is not disconnected.
            IoUtils.closeQuietly(input);
        }
    }
}
