package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.serialization.stream.Serializer2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of serialized objects in a cache directory, one file per name.
 */
public final class FileCache {

    private final File cacheDir;

    /** Turns the cached objects into bytes and back. */
    public final Serializer2 serializer;

    public FileCache(final File cacheDir, final Serializer2 serializer) {
        this.cacheDir = cacheDir;
        this.serializer = serializer;
    }

    /**
     * The file for the given name in the cache directory.
     */
    public File fileFor(final String name) {
        // The name is resolved against the cache directory; the file need not exist.
        return new File(cacheDir, name);
    }

    /**
     * Reads the whole file for the given name.
     */
    public byte[] readBytes(final String name) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(fileFor(name));
            return IoUtils.readBytes(in);
        } finally {
            // Close errors are swallowed so they never replace a read failure or the result.
            IoUtils.closeQuietly((Closeable) in);
        }
    }
}
