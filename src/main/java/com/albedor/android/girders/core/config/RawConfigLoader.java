/*
 * Loads a module's configuration from an Android raw resource whose name equals the module name,
 * looked up in the application's package. The resource is read as UTF-8, parsed with Typesafe
 * Config and resolved. The method returns null when the resource is missing or cannot be parsed,
 * logging the cause, so a caller can try other sources.
 */
package com.albedor.android.girders.core.config;

import android.util.Log;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.albedor.android.girders.core.io.IoUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * ConfigLoader fetching files from Android raw folder.
 * <br/>
 * res/raw/&lt;module&gt;
 */
public final class RawConfigLoader implements ConfigLoader {

    @Override
    public final Config loadConfig(final String module) {
        // getIdentifier returns 0 when no raw resource has that name, so "application" must match
        // res/raw/application exactly.
        final int resourceId = com.albedor.android.girders.core.GirdersApplication.getInstance().getResources().getIdentifier(
                module,
                "raw", com.albedor.android.girders.core.GirdersApplication.getInstance().getPackageName());
        if (resourceId > 0) {
            final InputStream is = com.albedor.android.girders.core.GirdersApplication.getInstance().getResources()
                    .openRawResource(resourceId);
            if (is != null) {
                Config rawConfig = null;
                Reader reader = null;
                try {
                    reader = new InputStreamReader(is, Charset.forName("UTF-8"));
                    // Substitutions are resolved within this file alone, before the result is
                    // merged with anything else.
                    rawConfig = ConfigFactory.parseReader(reader, ConfigParseOptions.defaults());
                    if (rawConfig != null) {
                        rawConfig = rawConfig.resolve();
                    }
                } catch (final Exception e) {
                    Log.e("RawConfigLoader",
                            "Failed to read configuration for: " + module, e);
                } finally {
                    // Closing the reader also closes the underlying resource stream, on both the
                    // success and the error path.
                    IoUtils.closeQuietly(reader);
                }
                return rawConfig;
            }
        }

        // Reached when the identifier is 0 or the stream is null.
        Log.w("RawConfigLoader",
                "Cannot load default config file for module " + module + ", please check the raw folder");
        return null;
    }

    @Override
    public final String getName() {
        return "RawConfigLoader";
    }
}
