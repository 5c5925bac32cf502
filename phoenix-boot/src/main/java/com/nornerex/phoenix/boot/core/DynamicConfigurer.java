/*
 * Builds, for one module, the Spring bean definitions that keep its properties reloadable. A
 * reloadable properties factory reads the classpath locations plus the properties files from the
 * module's folder under a configuration home. A runnable refreshes that factory, and a daemon
 * scheduler runs the runnable every second. getPhxHome picks the home, initSystemEnvLocations
 * scans it, and dymanicPropertiesRegister wires the results into the registry and the caller's
 * placeholder builder.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.config.ReloadConfiguration;
import com.nornerex.phoenix.config.ReloadablePropertiesFactoryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.scheduling.concurrent.ScheduledExecutorFactoryBean;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

public class DynamicConfigurer {

    private static Logger LOGGER = LoggerFactory.getLogger(DynamicConfigurer.class);

    /**
     * getPhxHome tries these names in this order, checking each first as a system property and
     * then as an environment variable.
     */
    static final String[] PHX_HOMES = {"PHOENIX-HOME", "PHOENIX_HOME", "CONF_PATH"};

    /**
     * 动态配置构建处理器
     *
     * @param name                             模块名称
     * @param classpathFileLocations           默认 CLASS_PATH
     * @param beanDefinitionRegistry           bean 定义器
     * @param reloadingPropertiesPlaceHolderBuilder   环境配置读取器
     */
    public static void dymanicPropertiesRegister(String name, String[] classpathFileLocations, BeanDefinitionRegistry beanDefinitionRegistry, BeanDefinitionBuilder reloadingPropertiesPlaceHolderBuilder) {
        // Classpath locations come first and the home-directory files are appended after them; a
        // null or empty array yields only the home-directory files.
        List<String> locations = new ArrayList<String>();
        if (ArrayUtils.isNotEmpty(classpathFileLocations)) {
            for (String classpathFileLocation : classpathFileLocations) {
                locations.add(classpathFileLocation);
            }
        }

        // 添加自定义文件路径
        initSystemEnvLocations(name, locations);

        // 注册 动态配置 Reloadable Properties Factory Bean
        BeanDefinitionBuilder reloadablePropertiesBuilder = BeanDefinitionBuilder.genericBeanDefinition(ReloadablePropertiesFactoryBean.class);
        reloadablePropertiesBuilder.addPropertyValue("locations", locations);
        // Bean names carry the module name as a prefix, e.g. module "order" gives
        // "order-reloadablePropertiesFactoryBean"; the references below must use the same string.
        beanDefinitionRegistry.registerBeanDefinition(name + "-" + "reloadablePropertiesFactoryBean", reloadablePropertiesBuilder.getRawBeanDefinition());

        BeanDefinitionBuilder reloadConfigurationTaskBuilder = BeanDefinitionBuilder.genericBeanDefinition(ReloadConfiguration.class);
        ManagedList<RuntimeBeanReference> reconfigurableBeans = new ManagedList<RuntimeBeanReference>();
        reconfigurableBeans.add(new RuntimeBeanReference(name + "-" + "reloadablePropertiesFactoryBean"));
        reloadConfigurationTaskBuilder.addPropertyValue("reconfigurableBeans", reconfigurableBeans);
        // Registered under a fixed name without the module prefix; the scheduled task refers to it
        // by that name.
        beanDefinitionRegistry.registerBeanDefinition("reloadConfiguration", reloadConfigurationTaskBuilder.getRawBeanDefinition());

        BeanDefinitionBuilder scheduledExecutorTaskBuilder = BeanDefinitionBuilder.genericBeanDefinition(ScheduledExecutorTask.class);
        // In milliseconds under Spring's default time unit, so the reload runnable fires once per
        // second.
        scheduledExecutorTaskBuilder.addPropertyValue("period", 1000);
        scheduledExecutorTaskBuilder.addPropertyReference("runnable", "reloadConfiguration");
        beanDefinitionRegistry.registerBeanDefinition(name + "-" + "reloadProperties", scheduledExecutorTaskBuilder.getRawBeanDefinition());

        BeanDefinitionBuilder scheduledExecutorBuilder = BeanDefinitionBuilder.genericBeanDefinition(ScheduledExecutorFactoryBean.class);
        scheduledExecutorBuilder.addPropertyReference("scheduledExecutorTasks", name + "-" + "reloadProperties");
        scheduledExecutorBuilder.addPropertyValue("daemon", true);
        beanDefinitionRegistry.registerBeanDefinition(name + "-" + "timer", scheduledExecutorBuilder.getRawBeanDefinition());
        // This only adds two property values to the caller's builder; it does not register that
        // builder.
        reloadingPropertiesPlaceHolderBuilder.addPropertyReference("properties", name + "-" + "reloadablePropertiesFactoryBean");
        reloadingPropertiesPlaceHolderBuilder.addPropertyValue("ignoreUnresolvablePlaceholders", true);
    }

    /**
     * 添加 PHOENIX-HOME 中模块的配置文件
     *
     * @param name      模块名称
     * @param locations 配置文件位置
     */
    public static void initSystemEnvLocations(String name, List<String> locations) {
        // 拼接 PHX_HOME 下配置目录，并判断是否为目录
        String phxHome = getPhxHome();
        // For example, home "/opt/phx" and module "order" give "/opt/phx/order"; a missing path or
        // a path that is not a directory adds nothing.
        String modulePropertiesDir = phxHome + "/" + name;
        LOGGER.info("phx-home path {}", modulePropertiesDir);
        File f = new File(modulePropertiesDir);
        if (f.isDirectory()) {
            for (File p : f.listFiles()) {
                // Takes any regular file whose name ends in "properties"; subdirectories are not
                // scanned, and File.listFiles gives no guaranteed order.
                if (p.isFile() && p.getName().endsWith("properties")) {
                    LOGGER.info("添加配置文件 {} 到模块 {}", p.getAbsolutePath(), name);
                    // Unix absolute paths already begin with '/', so "file:" alone yields
                    // "file:/opt/phx/order/a.properties"; other paths, such as Windows drive
                    // paths, get FILE_FIX.
                    if (p.getAbsolutePath().startsWith("/")){
                        locations.add("file:" + p.getAbsolutePath());
                    } else {
                        locations.add(CoreConstants.FILE_FIX + p.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 获取 Phoenix 配置目录
     *
     * @return 目录
     */
    private static String getPhxHome() {
        // 默认为用户主目录，系统属性或环境变量中指定时以其为准
        String phxHome = System.getProperty("user.home");

        // The first hit wins, and the property is checked before the variable for each name, so an
        // environment PHOENIX-HOME beats a system property PHOENIX_HOME; with none set, the user
        // home stays.
        for (String env : PHX_HOMES) {
            if (System.getProperty(env) != null) {
                phxHome = System.getProperty(env);
                break;
            } else if (System.getenv(env) != null) {
                phxHome = System.getenv(env);
                break;
            }
        }
        // 去除末位 '/'
        if (phxHome.endsWith("/")) {
            // Only one trailing slash is removed, e.g. "/etc/conf/" becomes "/etc/conf", so the
            // '/' join in initSystemEnvLocations does not double it.
            phxHome = phxHome.substring(0, phxHome.length() - 1);
        }
        return phxHome;
    }
}
