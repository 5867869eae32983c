package com.albedor.android.girders.core.config;

import com.d.a.Config;
import com.d.a.a.h;
import com.d.a.c_2;
import com.d.a.m;
import com.d.a.p;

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
		if (m.a().b().getResource(module + ".conf") == null) {
			return null;
		} else {
			final String s = module + ".conf";

			// Construct options and source.
			final m api = m.a();
			final p options = new p();
			final Config source = c_2.a(s, api);

			// Merge the source with the configuration of the class loader.
			final ClassLoader loader = api.b();
			// Defaults take precedence over the module file, which in turn wins over what the
			// class loader provides. The merged result is resolved before it is returned.
			final Config config = h.b().withFallback(source).withFallback(h.a(loader)).a(options);
			return config != null ? config.resolve() : null;
		}
	}

	@Override
	public final String getName() {
		return "ClasspathConfigLoader";
	}
}
