package com.albedor.android.girders.core.config;

/** Application mode determines specific configurations. */
public enum Environment2 {
    /**
     * The key is the name of the config section, which differs from the enum name, for example
     * "stag" for STAGING.
     */
    DEVELOPMENT("dev"), TEST("test"), STAGING("stag"), PRODUCTION("prod");

    String key;

    /**
     * Constructs a Environment2 from the given String key.
     *
     * @param key Name of the configuration section of this mode.
     */
    Environment2(final String key) {
        this.key = key;
    }
}
