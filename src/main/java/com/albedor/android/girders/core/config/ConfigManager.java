package com.albedor.android.girders.core.config;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.typesafe.config.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages application configuration for the current mode.
 * <br/>
 * Loads and resolves application configuration in the following order of preference:
 * <ol>
 * <li>the section of the current mode, e.g. <code>prod</code>, inside the configuration file</li>
 * <li><code>&lt;base configuration file&gt;</code> e.g. application.conf</li>
 * <li>Any listed module configurations</li></ol>.
 * Configurations are merged; a value from an entry higher in the list wins over the same property further down.
 */
public final class ConfigManager {
    /**
     * Keyed by module name and never invalidated except by clearCache. A mode change needs
     * clearCache to take effect.
     */
    private static Map<String, Config> cache = new HashMap<String, Config>();

    private static RawConfigLoader rawLoader = new RawConfigLoader();

    private static ClasspathConfigLoader classpathLoader = new ClasspathConfigLoader();

    /**
     * When set, this loader is tried before the classpath and raw loaders.
     */
    private static ConfigLoader overrideLoader = null;

    /**
     * Loads the application configuration, merged for the current mode and with its modules.
     *
     * @return Full, merged configuration of the application.
     */
    public static synchronized Config getApplicationConfig() {
        return load("application");
    }

    /**
     * Loads configuration for specified module f.i. <code>&lt;module&gt;.conf</code>.
     *
     * @param module Configuration module which should be loaded.
     * @return Full, merged and resolved module configuration.
     */
    private static synchronized Config load(final String module) {
        if (!cache.containsKey(module)) {
            Config moduleConfig = null;

            if (overrideLoader != null) {
                moduleConfig = tryLoad(overrideLoader, module);
            }

            // Try loading it from classpath as the default location
            if (moduleConfig == null) {
                moduleConfig = tryLoad(classpathLoader, module);
            }

            // Try loading from res/raw folder
            if (moduleConfig == null) {
                moduleConfig = tryLoad(rawLoader, module);
            }

            // Every loader returned null or failed. tryLoad has already swallowed their
            // exceptions.
            if (moduleConfig == null) {
                throw new ConfigException("Configuration file " + module +
                        " not found in classpath or the res/raw folder");
            }

            // First we check if a section for the current environment is defined
            final String propertyName = currentMode().key;
            if (!TextUtils.isEmpty(propertyName) && moduleConfig.hasPath(propertyName)) {
                // The mode section wins and the whole file is the fallback. For example, with
                // prod.url and url both set, the prod value is used.
                moduleConfig = moduleConfig.getConfig(propertyName).withFallback(moduleConfig);
            }

            List<String> modules = null;
            if (moduleConfig.hasPath("modules")) {
                modules = moduleConfig.getStringList("modules");
            }

            Config extended = null;
            // If we have any modules defined, we go through them and load every one
            if (modules == null || modules.isEmpty()) {
                extended = null;
            } else {
                // Modules are loaded recursively through load. A module that lists itself or a
                // cycle recurses without end, because the cache is filled only after loading.
                final List<String> modules2 = Lists.newArrayList(modules);
                extended = loadModules(modules2);
            }

            // If we have any modules, they serve as fallback of the current config
            if (extended != null) {
                // Listed modules only fill gaps and never override the values of this file.
                moduleConfig = moduleConfig.withFallback(extended);
            }

            final Config moduleConfig1 = moduleConfig.resolve();
            cache.put(module, moduleConfig1);
        }

        return cache.get(module);
    }

    /**
     * Earlier modules in the list win over later ones. For [a, b], a key in both takes the value
     * from a. Returns null for an empty list.
     */
    private static Config loadModules(final List<String> modules) {
        Config moduleCfg = null;
        if (modules != null && modules.size() > 0) {
            for (final String s : modules) {
                final Config cfg = load(s);
                if (moduleCfg == null) {
                    moduleCfg = cfg;
                } else {
                    moduleCfg = moduleCfg.withFallback(cfg);
                }
            }
        }
        return moduleCfg;
    }

    /**
     * Loader exceptions are swallowed into null, so a broken file looks the same as a missing one.
     */
    private static Config tryLoad(final ConfigLoader loader, final String module) {
        Config config = null;

        if (loader != null) {
            try {
                config = loader.loadConfig(module);
                if (config != null) {
                    new StringBuilder("Configuration for module ").append(module).append(" loaded with configLoader ").append(loader
                            .getName());
                } else {
                    new StringBuilder("Cannot load config module ").append(module).append(" with configLoader ").append(loader
                            .getName());
                }
            } catch (Exception e) {
                new StringBuilder("Cannot load config module ").append(module).append(" with configLoader ").append
                        (loader.getName
                                ());
            }
        }

        return config;
    }

    /** Returns current application mode. */
    private static Environment2 currentMode() {
        // The default is PRODUCTION when nothing has been stored.
        final String modeString = com.albedor.android.girders.core.GirdersApplication.getInstance().storage
                .getString(
                        "configuration.mode",
                        Environment2.PRODUCTION.name());

        Environment2 mode;
        try {
            mode = Environment2.valueOf(modeString);
        } catch (RuntimeException ex) {
            // An unknown stored name falls back to PRODUCTION instead of failing.
            mode = Environment2.PRODUCTION;
        }

        return mode;
    }

    /**
     * Sets the current application mode.
     *
     * @param mode New application mode.
     */
    public static void setMode(final Environment2 mode) {
        // Cached configurations are not cleared, so callers must also call clearCache.
        com.albedor.android.girders.core.GirdersApplication.getInstance().storage.putString(
                "configuration.mode",
                mode.name());
    }

    /** Clears cache of configurations. */
    public static void clearCache() {
        cache.clear();
    }
}
