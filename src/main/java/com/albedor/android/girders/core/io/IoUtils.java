package com.albedor.android.girders.core.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: read a stream whole, copy it, close it quietly.
 */
public final class IoUtils {
    /**
     * Up to 8 KiB per read call.
     */
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /**
     * Reads the stream to its end. The stream is not closed.
     *
     * @param inputStream The stream to read.
     * @return All bytes of the stream.
     * @throws IOException If reading fails.
     */
    public static byte[] readBytes(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        // The whole stream is held in memory, so its size is bounded by the heap.
        return outputStream.toByteArray();
    }

    /**
     * Reads the stream to its end and decodes it with the given charset. The stream is not closed.
     *
     * @param inputStream The stream to read.
     * @param charsetName The name of the charset of the text.
     * @return The text of the stream.
     * @throws IOException If reading fails or the charset is not supported.
     */
    public static String readString(final InputStream inputStream, final String charsetName) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(readBytes(inputStream), charsetName);
    }

    /**
     * Copies the input stream to the output stream until the input ends. Neither stream is closed.
     *
     * @return The number of bytes copied.
     * @throws IOException If reading or writing fails.
     */
    public static long copy(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int read;
        // read returns -1 only at the end of the stream; a read of zero bytes just loops again.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            // The count is a long, so streams over 2 GiB are counted correctly.
            count += read;
        }
        return count;
    }

    /**
     * Closes the given closeable, ignoring null and any IOException thrown while closing.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is ignored; other exceptions from close still propagate.
                closeable.close();
            } catch (final IOException e) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }
}
