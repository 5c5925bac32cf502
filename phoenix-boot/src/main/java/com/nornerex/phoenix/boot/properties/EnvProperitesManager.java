/*
 * Gathers configuration for the whole process by reading META-INF/env.properties from the
 * classpath, turning its home and module entries into a directory, and merging every ".properties"
 * file found there into one static Properties set. All of this runs once, inside the private
 * constructor of the eagerly created singleton. Callers only ever receive clones of the merged
 * set. If env.properties is missing, or the directory does not exist, the set stays empty.
 */
package com.nornerex.phoenix.boot.properties;

import com.nornerex.phoenix.boot.core.ApplicationContextScanner;
import com.nornerex.phoenix.boot.core.CoreException;
import com.nornerex.phoenix.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvProperitesManager {
	private static Logger LOGGER = LoggerFactory.getLogger(EnvProperitesManager.class);
	private static Properties properties = new Properties();
	/**
	 * Declared after properties, so the static field is already set when the constructor's init()
	 * fills it.
	 */
	private static EnvProperitesManager instance = new EnvProperitesManager();

	private EnvProperitesManager() {
		init();
	}

	public static EnvProperitesManager getInstance() {
		return instance;
	}

	public Properties getProperites() {
		return (Properties) properties.clone();
	}

	/**
	 * Null or unknown names are skipped; removal only affects the returned clone.
	 */
	public Properties getProperites(String... ignores) {
		Properties targetProperties = (Properties) properties.clone();
		if (ignores != null) {
			for (String ignore : ignores) {
				targetProperties.remove(ignore);
			}
		}
		return targetProperties;
	}

	/**
	 * A home with no slash is treated as an environment variable name, e.g. "PHOENIX_HOME" set to
	 * "C:\phoenix" gives "C:/phoenix/defaults"; if the variable is unset, only the module name is
	 * returned, a path relative to the working directory.
	 */
	public String getPropertiesDir(String phoenixHome, String moduleName) {
		if (!phoenixHome.contains("\\") && !phoenixHome.contains("/"))
			phoenixHome = System.getenv(phoenixHome);

		if (StringUtils.isEmpty(phoenixHome)) {
			return moduleName;
		} else {
			phoenixHome = phoenixHome.replace("\\", "/");
			phoenixHome = phoenixHome.endsWith("/") ? phoenixHome : phoenixHome + "/";
			return phoenixHome + moduleName;
		}
	}

	/**
	 * Returns null when the file is not on the classpath; read failures are rethrown as
	 * CoreException.
	 */
	public Properties getEnvProperites() {
		URL url = ApplicationContextScanner.class.getClassLoader().getResource(PropertiesConstants.ENV_PROPERTIES_FILE);
		if (url == null)
			return null;

		InputStream inputStream = null;
		try {
			inputStream = url.openStream();
			return FileUtils.loadProperties(inputStream);
		} catch (IOException e) {
			LOGGER.warn("get properties from environment exception.", e);
			throw new CoreException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					LOGGER.warn("get properties from environment exception..", e);
				}
			}
		}
	}

	private void init() {
		Properties envProperties = getEnvProperites();
		if (envProperties == null)
			return;
		String phoenixHome = envProperties.getProperty(PropertiesConstants.PHOENIX_HOME, PropertiesConstants.DEFAULT_PHOENIX_HOME);
		String moduleName = envProperties.getProperty(PropertiesConstants.MODULE_NAME, PropertiesConstants.DEFAULT_MODULE_NAME);
		String propertiesDir = getPropertiesDir(phoenixHome, moduleName);
		if (StringUtils.isNotEmpty(propertiesDir)) {
			File[] files = listPropertiesFiles(propertiesDir);
			if (files != null) {
				// listFiles gives no guaranteed order, so when files share a key, the one loaded
				// last wins.
				for (File file : files) {
					LOGGER.info("load properites : {}", file.getPath());
					properties.putAll(loadProperties(file));
				}
			}
		}
	}

	private Properties loadProperties(File file) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(inputStream);
			return properties;
		} catch (IOException e) {
			LOGGER.warn("load properties exception.", e);
			throw new CoreException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOGGER.warn("load properties exception.", e);
				}
			}
		}
	}

	/**
	 * Returns null for a missing path or a plain file; the suffix match is case-sensitive.
	 */
	private File[] listPropertiesFiles(String dir) {
		File file = new File(dir);
		if (!file.exists() || !file.isDirectory())
			return null;

		return file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});
	}

}
