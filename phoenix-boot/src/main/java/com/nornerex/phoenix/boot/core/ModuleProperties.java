/*
 * Turns a module's raw properties into typed settings once, in the constructor: name, init order,
 * the plugins to import, the plugin-type flags, and the auto-run and web switches. The getters
 * only return those fields. Locations are not read from the properties and stay null until
 * setLocations is called. toString prints every entry with credential-like values masked, which
 * Global uses for logging.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.common.util.FileUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块属性配置
 *
 */
public class ModuleProperties {

    private static Logger LOGGER = LoggerFactory.getLogger(ModuleProperties.class);

    /**
     * 配置文件位置
     */
    private String[] locations;

    private Properties properties;


    private String moduleName;


    private List<String> importPlugins = new ArrayList<String>();

    private int order;

    private boolean plugin = false;

    private boolean global = false;

    private boolean ext = false;

    /**
     * 默认自动运行
     */
    private boolean autoRun = true;

    private boolean isWeb = false;

    public ModuleProperties(Properties properties) {
        this.properties = properties;
        this.moduleName = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.MODULE_NAME);
        String orderString = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.ORDER);

        // 模块初始化顺序默认为 100
        this.order = CoreConstants.DEFAULT_ORDER;
        // A blank or missing value keeps 100; "abc" is logged and also gives 100; "-5" is accepted
        // as is.
        if (StringUtils.isNotBlank(orderString)) {
            try {
                this.order = Integer.parseInt(orderString);
            } catch (Exception ignored) {
                LOGGER.warn("module properties parameter 'order' is NaN", ignored);
                this.order = CoreConstants.DEFAULT_ORDER;
            }
        }

        // 导入插件模块
        String pluginImport = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.PLUGIN_IMPORT);
        if (StringUtils.isNotBlank(pluginImport)) {
            // Entries that are blank after FileUtils.getString are dropped, and duplicates are
            // kept in the given order.
            String[] pluginArrays = pluginImport.split(",");
            for (String pluginArray : pluginArrays) {
                String pluginName = FileUtils.getString(pluginArray);
                if (StringUtils.isNotBlank(pluginName)) {
                    this.importPlugins.add(pluginName);
                }
            }
        }

        // 解析插件类型，非 global 和 ext 时视为普通插件
        String type = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.PLUGIN_TYPE);
        // This value is overwritten below. In effect plugin is true unless the type is exactly
        // "global" or "ext".
        this.plugin = !"".equals(type);
        // global and ext cannot both be true, since type can equal at most one of the two strings.
        this.global = CoreConstants.ModuleClass.PLUGIN_TYPE_GLOBAL.equals(type);
        this.ext = CoreConstants.ModuleClass.PLUGIN_TYPE_EXT.equals(type);
        this.plugin = !this.ext && !this.global;

        //是否自动运行
        String autoRun = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.MODULE_AUTO_RUN);
        // Only the exact string "false" turns auto-run off; a missing value, "FALSE" or "no" keeps
        // it on.
        this.autoRun = !"false".equals(autoRun);

        // 解析是否为web应用
        String web = FileUtils.getPropertyValue(properties, CoreConstants.ModuleClass.PLUGIN_WEB);
        // Opposite default: only the exact string "true" marks a web module, so a missing key
        // means not web.
        this.isWeb = "true".equals(web);
    }

    public String[] getLocations() {
        return locations;
    }

    public void setLocations(String[] locations) {
        this.locations = locations;
    }

    public boolean isWeb() {
        return isWeb;
    }

    public boolean isAutoRun() {
        return autoRun;
    }

    public boolean isExt() {
        return ext;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getOrder() {
        return order;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public boolean isGlobalPlugin() {
        return global;
    }

    /**
     * Returns the live list, so changes the caller makes are seen by this object.
     */
    public List<String> getImportPlugins() {
        return importPlugins;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" location : ").append(locations).append("{ ");
        for (Enumeration enums = properties.keys(); enums.hasMoreElements(); ) {
            String key = enums.nextElement().toString();
            String value = properties.get(key).toString();
            // Keys containing "password" or "pwd", matched case-sensitively, show "*****".
            if (key.contains("password") || key.contains("pwd")) {
                value = "*****";
            }
            // Usernames keep their first and last characters, e.g. "alice" prints "a****e" and "x"
            // prints "x****x"; empty values are left as is.
            if ((key.contains("username") || key.contains("userName")) && !value.isEmpty()) {
                value = value.substring(0, 1) + "****" + value.substring(value.length() - 1);
            }
            sb.append("[ ").append(key).append(" = ").append(value).append(" ]");
        }
        sb.append(" }");
        return sb.toString();
    }
}
