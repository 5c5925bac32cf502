/*
 * Shared framework constants: the JVM version and OS name, read once from system properties when
 * the class loads, with prefix flags derived from them. It also holds the resource paths and
 * patterns used to find global, ext and per-module configuration, and the keys read from module
 * properties and servlet init parameters.
 */
package com.nornerex.phoenix.boot.core;

/**
 * 框架常量类
 *
 */
public class CoreConstants {

    /**
     * The JAVA_1_x flags below are prefix checks on this value, so "1.8.0_292" sets only JAVA_1_8,
     * while a version string such as "11.0.2" leaves every one of them false.
     */
    public static final String JAVA_VERSION = System.getProperty("java.version");

    public static final boolean JAVA_1_1 = CoreConstants.JAVA_VERSION.startsWith("1.1.");

    public static final boolean JAVA_1_2 = CoreConstants.JAVA_VERSION.startsWith("1.2.");

    public static final boolean JAVA_1_3 = CoreConstants.JAVA_VERSION.startsWith("1.3.");

    public static final boolean JAVA_1_4 = CoreConstants.JAVA_VERSION.startsWith("1.4.");

    public static final boolean JAVA_1_5 = CoreConstants.JAVA_VERSION.startsWith("1.5.");

    public static final boolean JAVA_1_6 = CoreConstants.JAVA_VERSION.startsWith("1.6.");

    public static final boolean JAVA_1_7 = CoreConstants.JAVA_VERSION.startsWith("1.7.");

    public static final boolean JAVA_1_8 = CoreConstants.JAVA_VERSION.startsWith("1.8.");

    /**
     * The OS flags are case-sensitive prefix tests on this value, e.g. "Mac OS X" sets MAC_OS and
     * "Windows 10" sets WINDOWS.
     */
    public static final String OS_NAME = System.getProperty("os.name");

    public static final boolean LINUX = CoreConstants.OS_NAME.startsWith("Linux");

    public static final boolean WINDOWS = CoreConstants.OS_NAME.startsWith("Windows");

    public static final boolean SUN_OS = CoreConstants.OS_NAME.startsWith("SunOS");

    public static final boolean MAC_OS = CoreConstants.OS_NAME.startsWith("Mac");

    /**
     * In Spring resource-pattern syntax, classpath*: searches every classpath root and ** matches
     * any depth of subdirectories.
     */
    public static final String SPRING_FILE_GLOBAL = "classpath*:META-INF/fw/global/**/*.xml";

    public static final String SPRING_FILE_MODULE_EXT_CORE = "classpath*:META-INF/fw/ext/**/*.xml";

    public static final String FRAMEWORK_PROPERTIES_FILE = "META-INF/fw/module.properties";

    public static final String WEB_FRAGMENT = "META-INF/web-fragment.xml";

    public static final String MODULE_NAME_PLACEHOLDER = "module-name";

    /**
     * Holds the placeholder text literally, giving "META-INF/fw/module-name/";
     * MODULE_NAME_PLACEHOLDER has the same value as ModuleClass.MODULE_NAME.
     */
    public static final String FRAMEWORK_SPRING_PATH = "META-INF/fw/" + MODULE_NAME_PLACEHOLDER + "/";

    /**
     * Order that ModuleProperties gives a module whose order value is missing, blank or not an
     * integer.
     */
    public static final int DEFAULT_ORDER = 100;

    /**
     * DynamicConfigurer puts this before absolute paths that do not start with '/', e.g.
     * "C:\conf\a.properties" becomes "file:/C:\conf\a.properties".
     */
    public static final String FILE_FIX = "file:/";

    /**
     * 全局配置文件
     */
    public static final String FRAMEWORK_GLOBAL_PROPERTIES = "global.properties";

    /**
     * Global falls back to this path, "META-INF/fw/global.properties", when loading
     * global.properties yields no entries.
     */
    public static final String DEFAULT_FRAMEWORK_GLOBAL_PROPERTIES = "META-INF/fw/" + FRAMEWORK_GLOBAL_PROPERTIES;


    public class ModuleInitOrder {
        /**
         * Service 层初始化顺序
         */
        public static final int SERVICE = 10000;

        /**
         * Web 层初始化顺序
         */
        public static final int WEB = 20000;
    }

    /**
     * 模块配置文件参数名称
     */
    public static class ModuleClass {
        /**
         * 模块名称
         */
        public static final String MODULE_NAME = "module-name";

        /**
         * 自动导入模块
         */
        @Deprecated
        public static final String MODULE_AUTO_IMPORT = "plugin.auto-import";

        /**
         * 模块初始化顺序
         */
        public static final String ORDER = "order";

        /**
         * 插件形式导入模块，多个以逗号分隔
         */
        public static final String PLUGIN_IMPORT = "plugin.import";

        /**
         * 插件类型
         */
        public static final String PLUGIN_TYPE = "plugin.type";

        /**
         * 是否自动运行此模块，默认为自动运行
         */
        public static final String MODULE_AUTO_RUN = "plugin.auto-run";

        /**
         * 是否作为 Web 应用启用
         */
        public static final String PLUGIN_WEB = "plugin.is-web";

        /**
         * 模块配置文件的路径
         */
        public static final String FRAMEWORK_PROPERTIES_PROPERTIES_PATH = "module-properties-path";

        /**
         * ModuleProperties compares the plugin type against these two values, case-sensitively.
         * Any other value, including a missing one, counts as a plain plugin.
         */
        public static final String PLUGIN_TYPE_GLOBAL = "global";

        public static final String PLUGIN_TYPE_EXT = "ext";

        public static final String PLUGIN_TYPE_MODULE = "module";

        // 工具类不可初始化
        private ModuleClass() {
        }

    }


}
