package com.albedor.android.girders.core.config;

/**
 * General configuration related exception.
 */
public final class ConfigException extends RuntimeException {

    /** Constructs a new ConfigException from the given String message. */
    public ConfigException(final String message) {
        // Unchecked, so a missing configuration propagates without declarations.
        super(message);
    }
}
