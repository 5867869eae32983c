package com.albedor.android.girders.core.config;

import com.typesafe.config.Config;

/**
 * Provides way of loading Config from various sources.
 */
public interface ConfigLoader {

	/** Returns Config for module by reading the module configuration. */
	Config loadConfig(String module);

	/**
	 * Returns configLoader name.
	 *
	 * @return configLoader name.
	 */
	String getName();
}
