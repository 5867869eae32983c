/*
 * Signals a failed conversion as a MigrationException that carries only a message, with null
 * passed as the cause.
 */
package com.albedor.android.wemlin.tickets.migration.convert;

import com.albedor.android.wemlin.tickets.migration.MigrationException;

/**
 * Thrown during a failed data conversion.
 */
public class ConversionException extends MigrationException {

    public ConversionException(String detailMessage) {
        super(detailMessage, null);
    }
}
