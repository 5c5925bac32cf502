/*
 * Loads the framework's global settings once, in the constructor. Every global.properties on the
 * classpath is merged, and then a copy on the file system is applied last so its values win, with
 * its URI moved to the end of the location list. If that yields no entries, the same steps run
 * with META-INF/fw/global.properties. The result and its locations are wrapped in a
 * GlobalProperties; the servlet event field is only stored and returned.
 */
package com.nornerex.phoenix.boot.core;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 框架全局参数区域
 * <pre>
 *     1、读取 classpath:/global.properties 配置
 *     2、获取配置文件路径
 * </pre>
 *
 */
public class Global {

    /**
     * 日志服务
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Global.class);

    /**
     * 全局配置信息
     */
    private GlobalProperties globalProperties;

    public Global(){
        loadGlobalProperties();
    }

    private void loadGlobalProperties() {
        Properties properties = null;
        // Stays empty, rather than null, when both lookups throw before the resources are counted.
        String[] locations = new String[0];
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
        try {
            Resource[] resources = resourcePatternResolver.getResources("classpath*:" + CoreConstants.FRAMEWORK_GLOBAL_PROPERTIES);
            locations = new String[resources.length];
            int i = 0;
            int fileResourceIndex = 0;
            Resource fileResource = null;
            for (Resource resource : resources) {
                locations[i] = resource.getURI().toString();
                // When several file: resources exist, only the last one is remembered.
                if (resource.getURI().toString().startsWith("file:")) {
                    fileResource = resource;
                    fileResourceIndex = i;
                }
                i++;
            }
            // Reads and merges every global.properties the class loader finds; for a key set in
            // several files, the one read last wins, which is why the file-system copy is applied
            // again below.
            properties = PropertiesLoaderUtils.loadAllProperties(CoreConstants.FRAMEWORK_GLOBAL_PROPERTIES);
            if (fileResource != null) {
                // Shifts later entries left by one and puts the file URI last, e.g. [jar:a,
                // file:b, jar:c] becomes [jar:a, jar:c, file:b].
                for (int index = fileResourceIndex; index < locations.length - 1; index++) {
                    locations[index] = locations[index + 1];
                }
                locations[i - 1] = fileResource.getURI().toString();
                Properties p = PropertiesLoaderUtils.loadProperties(fileResource);
                for (Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Object, Object> entry = it.next();
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException ioException) {
            LOGGER.warn("classpath:/global.properties is not exists.");
        }
        // The fallback runs both when the first lookup threw and when it found no entries.
        if (properties == null || properties.size() == 0) {
            try {
                Resource[] resources = resourcePatternResolver.getResources("classpath*:" + CoreConstants.DEFAULT_FRAMEWORK_GLOBAL_PROPERTIES);
                locations = new String[resources.length];
                int i = 0;
                int fileResourceIndex = 0;
                Resource fileResource = null;
                for (Resource resource : resources) {
                    locations[i] = resource.getURI().toString();
                    if (resource.getURI().toString().startsWith("file:")) {
                        fileResource = resource;
                        fileResourceIndex = i;
                    }
                    i++;
                }
                properties = PropertiesLoaderUtils.loadAllProperties(CoreConstants.DEFAULT_FRAMEWORK_GLOBAL_PROPERTIES);
                if (fileResource != null) {
                    for (int index = fileResourceIndex; index < locations.length - 1; index++) {
                        locations[index] = locations[index + 1];
                    }
                    locations[i - 1] = fileResource.getURI().toString();
                    Properties p = PropertiesLoaderUtils.loadProperties(fileResource);
                    for (Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Object, Object> entry = it.next();
                        properties.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (IOException ioException) {
                LOGGER.error("META-INF/fw/global.properties load error.");
            }
        }
        if (properties == null || properties.size() == 0) {
            LOGGER.warn("global properties is null. it's run as module ?");
        } else {
            // Wrapped in ModuleProperties only for its toString, which masks password and username
            // values in the log.
            LOGGER.info("{} global properties : {} .", locations, new ModuleProperties(properties));
        }
        // Built even when nothing loaded, in which case properties may be null or empty.
        globalProperties = new GlobalProperties(properties);
        globalProperties.setLocations(locations);
    }

    public GlobalProperties getGlobalProperties() {
        return globalProperties;
    }

    /**
     * 初始化全局参数
     */
    protected void init() {
        LOGGER.info("global init.");
    }

    /**
     * Never set by this class; it holds whatever setSce was given.
     */
    private ServletContextEvent sce;

    public ServletContextEvent getSce() {
        return sce;
    }

    public void setSce(ServletContextEvent sce) {
        this.sce = sce;
    }
}
