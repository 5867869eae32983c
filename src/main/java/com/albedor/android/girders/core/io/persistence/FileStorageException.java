package com.albedor.android.girders.core.io.persistence;

import java.io.IOException;

/**
 * Generic exception for file storage operations.
 */
public final class FileStorageException extends IOException {
    /**
     * See {@link Exception#Exception(String)}.
     */
    public FileStorageException(final String detailMessage) {
        // Used for failures detected here without an underlying exception, such as directory
        // creation.
        super(detailMessage);
    }

    /**
     * See {@link Exception#Exception(Throwable)}.
     */
    public FileStorageException(final Throwable throwable) {
        // Used to wrap platform exceptions so callers handle a single IOException subtype.
        super(throwable);
    }
}
