/*
 * Defines the typed application parameters with their defaults. At startup it registers loaders
 * that read them from system properties and, when `designer.properties` is on the system
 * classpath, from that file. It also sets the query-timeout and program-icon system properties.
 */
package solvitix;

import torn.util.prms.ParameterLoaders;
import torn.util.prms.Parameters;

/**
 * Global parameters.
 * 
 */
public class Globals extends Parameters {

	/**
	 * List of supported parameters, their types and value assigned by
	 * default.
	 */
	private static final Object[][] basicParameters = {        
		{"help.online_help_url", String.class, "http://help.vendor.example/index.html" }, 
		{"application.mode", String.class, "multiple-sites"},
        {"application.enable_auto_login", Boolean.class, true},
        {"application.projects", String.class, null},
        {"application.projects.base_path", String.class, null},

		{"debug.check_libraries", Boolean.class, false}, 
		{"debug.trace_queries", Boolean.class, false}, 
		{"debug.enabled", Boolean.class, false}, 
	};
	
	/**
	 * Registers default parameter loaders: from file and from system properties. 
	 */
	static void initParameters() {
		// Set before the loaders are registered, so it is already present when they read system
		// properties.
		System.setProperty("database.query_timeout", "10");
		// The system-property loader is registered before the file loader; which source wins for a
		// shared key is decided by `Parameters`.
		registerParameterLoader(ParameterLoaders.systemParameterLoader(basicParameters));
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		
        // The file loader is added only when the system class loader finds the resource, so a
        // missing file is not an error.
        if (loader.getResource("designer.properties") != null) {
            registerParameterLoader(ParameterLoaders.propertiesFileParameterLoader(basicParameters, loader, "designer.properties", true));
        }

		System.setProperty("program.icon", "icon/designer.png");
	}	
	
}
