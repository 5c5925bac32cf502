/*
 * Holds the classpath bootstrap file name, its two keys and their fallbacks; the default home has
 * no slash, so it is read as an environment variable name.
 */
package com.nornerex.phoenix.boot.properties;

public class PropertiesConstants {
	public static final String ENV_PROPERTIES_FILE = "META-INF/env.properties";
	public static final String PHOENIX_HOME = "phoenix-home";
	public static final String MODULE_NAME = "module-name";
	
	public static final String DEFAULT_PHOENIX_HOME = "PHOENIX_HOME";
	public static final String DEFAULT_MODULE_NAME = "defaults";
}
