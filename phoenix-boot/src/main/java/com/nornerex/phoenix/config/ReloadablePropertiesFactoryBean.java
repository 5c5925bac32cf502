/*
 * Supplies one shared Properties object, filled from a list of resource locations and refreshed in
 * place when a file's modification time changes. getObject builds it on the first call and loads
 * it at once; later calls return the same object. reload compares each resource's current time
 * with the time stored at the last check, rebuilds the whole set if any differ, and then runs the
 * listeners.
 */
package com.nornerex.phoenix.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 可重新加载的配置：给出从 locations 加载的 Properties，其中某个文件改变时重新加载
 */
public class ReloadablePropertiesFactoryBean implements FactoryBean<ReloadablePropertiesFactoryBean.ReloadableProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadablePropertiesFactoryBean.class);

    /**
     * Read only on the first getObject; changing the locations later has no effect on the object
     * already built.
     */
    private List<String> locations = new ArrayList<>();

    private ReloadableProperties properties;

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    @Override
    public synchronized ReloadableProperties getObject() {
        if (properties == null) {
            properties = new ReloadableProperties(locations);
            properties.reload();
        }
        return properties;
    }

    @Override
    public Class<?> getObjectType() {
        return ReloadableProperties.class;
    }

    /**
     * Properties loaded from file: and jar: URLs in order, later files overriding earlier keys.
     */
    public static class ReloadableProperties extends Properties {

        private static final long serialVersionUID = 2203934426858005427L;

        /** each location's resource, in order, with the last-modified time its last load saw */
        private final transient Map<Resource, Long> lastModified = new LinkedHashMap<>();

        private final transient List<Runnable> listeners = new ArrayList<>();

        /**
         * Each time starts as null, so the first reload sees every resource as changed and always
         * loads.
         */
        ReloadableProperties(List<String> locations) {
            DefaultResourceLoader loader = new DefaultResourceLoader();
            for (String location : locations) {
                lastModified.put(loader.getResource(location), null);
            }
        }

        /**
         * Called after each reload that changed the properties.
         */
        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        /**
         * 若有文件改变则重新加载全部文件，并通知监听者
         */
        public synchronized void reload() {
            boolean changed = false;
            for (Resource resource : lastModified.keySet()) {
                Long modified = modified(resource);
                // |= rather than || so every resource's new time is stored, not only those up to
                // the first change. put hands back the old time: a previous null or 1000 against a
                // current 2000 marks a change. A time that cannot be read counts as -1 at each
                // check, so it marks a change only when the file becomes readable or unreadable.
                changed |= !modified.equals(lastModified.put(resource, modified));
            }
            if (!changed) {
                return;
            }
            // Loaded into a separate object in location order, so a later file's key overrides an
            // earlier one; a file that fails to load is logged and skipped.
            Properties loaded = new Properties();
            for (Resource resource : lastModified.keySet()) {
                try {
                    loaded.putAll(PropertiesLoaderUtils.loadProperties(resource));
                } catch (IOException e) {
                    LOGGER.warn("load properties {} exception.", resource, e);
                }
            }
            clear();
            putAll(loaded);
            LOGGER.info("properties loaded from {}.", lastModified.keySet());
            listeners.forEach(Runnable::run);
        }

        private static long modified(Resource resource) {
            try {
                return resource.lastModified();
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
