/*
 * Loads sso.properties from the classpath once, when the class is first used, into a single shared
 * SSOProperties that callers reach through getInstance. If the file is absent the properties stay
 * empty. A read error is only logged, so lookups then fall back to their defaults.
 */
package com.nornerex.phoenix.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单点登录配置：读取类路径上的 sso.properties
 */
public class SSOConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(SSOConfig.class);

    /**
     * This field must stay below LOGGER: static fields initialize in order, and the constructor
     * needs LOGGER to be set already.
     */
    private static final SSOConfig INSTANCE = new SSOConfig();

    private final SSOProperties ssoProperties = new SSOProperties();

    /**
     * The constructor is private so the one instance is shared, and its properties can still
     * change at run time, as the tests do with setProperty and clear.
     */
    private SSOConfig() {
        try (InputStream in = SSOConfig.class.getClassLoader().getResourceAsStream("sso.properties")) {
            if (in != null) {
                ssoProperties.load(in);
            }
        } catch (IOException e) {
            LOGGER.warn("load sso.properties exception.", e);
        }
    }

    public static SSOConfig getInstance() {
        return INSTANCE;
    }

    public SSOProperties getSsoProperties() {
        return ssoProperties;
    }

    /**
     * The settings, with the caller's default for a key that is absent.
     */
    public static class SSOProperties extends Properties {

        private static final long serialVersionUID = -4153377563455290712L;

        /**
         * Returns defaultValue when the key is absent, e.g. get("x", "N") gives "N" when no
         * sso.properties was found.
         */
        public String get(String key, String defaultValue) {
            return getProperty(key, defaultValue);
        }
    }
}
