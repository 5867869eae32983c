package com.albedor.android.girders.core.config;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigResolveOptions;

/**
 * ConfigLoader loading <code>&lt;module&gt;.conf</code> from the classpath.
 * <br/>
 * Returns null when the file is not found by the class loader.
 */
public final class ClasspathConfigLoader implements ConfigLoader {

	@Override
	public final Config loadConfig(final String module) {
		// A null return means "not here", which lets ConfigManager fall through to the next
		// loader.
		if (ConfigParseOptions.defaults().getClassLoader().getResource(module + ".conf") == null) {
			return null;
		} else {
			final String s = module + ".conf";

			// Construct options and source.
			final ConfigParseOptions api = ConfigParseOptions.defaults();
			final ConfigResolveOptions options = ConfigResolveOptions.defaults();
			final Config source = ConfigFactory.parseResources(s, api);

			// Merge the source with the configuration of the class loader.
			final ClassLoader loader = api.getClassLoader();
			// Defaults take precedence over the module file, which in turn wins over what the
			// class loader provides. The merged result is resolved before it is returned.
			final Config config = ConfigFactory.defaultOverrides().withFallback(source).withFallback(ConfigFactory.defaultReference(loader)).resolve(options);
			return config != null ? config.resolve() : null;
		}
	}

	@Override
	public final String getName() {
		return "ClasspathConfigLoader";
	}
}
