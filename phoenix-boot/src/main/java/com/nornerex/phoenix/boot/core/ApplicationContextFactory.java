/*
 * Builds the Spring context tree used at start-up: one global context, then for each module a
 * parent context holding its ModuleContext bean and a child context loaded from the module's XML
 * files. The global context comes from either setGlobalPluginSpringFiles overload, and each module
 * parent takes whatever global context is held when it is built, which is null before any setter
 * runs. Every context gets a ReloadingPropertyPlaceholderConfigurer through
 * regPropertyPlaceholderConfigurer, fed from file locations when there are any and from in-memory
 * properties otherwise.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.config.ReloadingPropertyPlaceholderConfigurer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * spring上下文工厂类
 */
public class ApplicationContextFactory {

    private static Logger LOGGER = LoggerFactory.getLogger(ApplicationContextFactory.class);

    private static ApplicationContextFactory instance = new ApplicationContextFactory();

    /**
     * Keyed by module name; a later context registered under the same name replaces the earlier
     * one, and lookups may run while other modules are still being registered.
     */
    private Map<String, ApplicationContext> applicationContextMap = new ConcurrentHashMap<String, ApplicationContext>();

    private ClassPathXmlApplicationContext globalApplicationContext = null;

    private Global global =  new Global();

    /**
     * May be null, in which case ArrayUtils.addAll yields only the core global file.
     */
    private String[] globalPluginSpringFiles;

    private ApplicationContextFactory(){
        global.init();
    }

    /**
     * 获取实例化对象
     */
    public static ApplicationContextFactory getInstance() {
        return instance;
    }

    /**
     * 设置模块上下文
     *
     * @param name    上下文名字
     * @param context 上下文
     */
    protected void setApplicationContext(String name, ApplicationContext context) {
        // A null context is logged and not stored, since ConcurrentHashMap does not accept null
        // values.
        if (context != null) {
            LOGGER.info("模块 [{}] 创建 : ", name);
            applicationContextMap.put(name, context);
        } else {
            LOGGER.error("模块 [{}] 创建失败，上下文为空 : ", name);
        }
    }

    /**
     * 设置全局插件spring配置文件列表
     * @param globalPluginSpringFiles
     */
    public void setGlobalPluginSpringFiles(String[] globalPluginSpringFiles) {
		// Stored as given, null included, and the global context is rebuilt at once from it.
		this.globalPluginSpringFiles = globalPluginSpringFiles;
		createGlobalParentModuleContext();
	}

    /**
     * 设置全局插件spring配置文件列表
     * @param globalSpringFiles
     */
	public void setGlobalPluginSpringFiles(List<String> globalSpringFiles){
		// A null or empty list keeps the previous array, so a call with ["a.xml"] followed by one
		// with an empty list still loads a.xml the second time.
		if(globalSpringFiles != null && globalSpringFiles.size() > 0){
			this.globalPluginSpringFiles = globalSpringFiles.toArray(new String[globalSpringFiles.size()]);
		}
		createGlobalParentModuleContext();
	}

    /**
     * 启动模块的上下文
     * @param moduleName
     * @param moduleSpringConfigs
     * @param moduleProperties
     * @return
     */
    protected ApplicationContext createModuleContext(final String moduleName, String[] moduleSpringConfigs, ModuleProperties moduleProperties){
        final List<String> moduleSpringConfigList = new ArrayList<String>();
        if (moduleSpringConfigs != null && moduleSpringConfigs.length > 0) {
            moduleSpringConfigList.addAll(Arrays.asList(moduleSpringConfigs).subList(0, moduleSpringConfigs.length));
        }
        // Appended last in every case, so for ["a.xml","b.xml"] the context loads a.xml, b.xml,
        // then the core file, and a module with no XML of its own still loads the core file.
        moduleSpringConfigList.add(CoreConstants.SPRING_FILE_MODULE_EXT_CORE);

        LOGGER.info(" Module [ " + moduleName + " , isWeb = False ] ");
        LOGGER.info(" Module's moduleSpringConfigs : " + moduleSpringConfigList);
        ApplicationContext parentApplicationContext = createModuleParentApplicationContext(moduleName, moduleProperties);
        // Built with refresh set to false so the placeholder post-processor below can be added
        // before the first refresh; its parent holds this module's ModuleContext bean and, above
        // that, the global context.
        final ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext(moduleSpringConfigList.toArray(new String[moduleSpringConfigList.size()]), false, parentApplicationContext);
        // As ModuleDispatcherServlet does for a web module: the module's own beans take their
        // ${...} values from its properties, which a configurer in the parent would not reach.
        applicationContext.addBeanFactoryPostProcessor(beanFactory ->
                regPropertyPlaceholderConfigurer(moduleName, beanFactory, moduleProperties.getProperties(), moduleProperties.getLocations()));
        // Loads the definitions, runs the post-processor and creates the singletons; a failure
        // here throws before the context is started or registered.
        applicationContext.refresh();
        // It is registered under its name only after start() returns.
        applicationContext.start();
        setApplicationContext(moduleName, applicationContext);
        applicationContext.setDisplayName("phoenixApplicationContext:" + moduleName);
        return applicationContext;
    }

    /**
     * 启动模块spring Context的父类 并放入对应的配置信息
     * @param moduleName
     * @param moduleProperties
     * @return
     */
    protected ApplicationContext createModuleParentApplicationContext(String moduleName, ModuleProperties moduleProperties){
        LOGGER.info("模块 [{}] properties:{}", moduleName, moduleProperties);
        // The parent is the global context as held now; if none has been built yet it is null and
        // this parent has no parent.
        GenericApplicationContext moduleParentApplicationContext  = new GenericApplicationContext(globalApplicationContext);
        // The configurer bean name is built from the fixed string "applicationName", not the
        // module name; each module parent is a separate registry, so the names do not clash
        // between modules.
        regPropertyPlaceholderConfigurer("applicationName", moduleParentApplicationContext.getDefaultListableBeanFactory(), moduleProperties.getProperties(), moduleProperties.getLocations());
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ModuleContext.class);
        beanDefinitionBuilder.addPropertyValue("moduleName",moduleName);
        beanDefinitionBuilder.addPropertyValue("moduleProperties",moduleProperties);
        beanDefinitionBuilder.addPropertyValue("global",global);
        // Named module name plus "ModuleContext", for example "shopModuleContext", and carrying
        // the module name, its properties and the shared Global, so the child context can resolve
        // it through the parent chain.
        moduleParentApplicationContext.registerBeanDefinition(moduleName + ModuleContext.class.getSimpleName(),beanDefinitionBuilder.getRawBeanDefinition());
        moduleParentApplicationContext.refresh();
        return moduleParentApplicationContext;
    }

    /**
     * 启动全局的配置信息
     */
    private void createGlobalParentModuleContext(){
        LOGGER.info("开始创建全局模块");
        // Each file is a location of its own: Spring does not split a location at commas.
        String[] globalSpringFiles = (String[]) ArrayUtils.addAll(new String[]{CoreConstants.SPRING_FILE_GLOBAL}, globalPluginSpringFiles);
        LOGGER.info("Application global springConfigs : " + Arrays.toString(globalSpringFiles));
        globalApplicationContext = new ClassPathXmlApplicationContext(globalSpringFiles,false);

        // Read once here; the lambda captures these values, so the configurer uses the global
        // properties as they stand at this call.
        Properties properties = global.getGlobalProperties().getProperties();
        String[]  globalFileLocations = global.getGlobalProperties().getLocations();

        globalApplicationContext.addBeanFactoryPostProcessor(beanFactory -> {
            regPropertyPlaceholderConfigurer("global",beanFactory,properties, globalFileLocations);
        });
        globalApplicationContext.refresh();
        LOGGER.info("全局模块创建完成！");
    }

    /**
     * 将propertiesName注册进入spring Context
     * @param name
     * @param beanFactory
     * @param properties
     * @param fileLocations
     */
    public void regPropertyPlaceholderConfigurer(String name,ConfigurableListableBeanFactory beanFactory,Properties properties,String[] fileLocations){
        // The cast needs a factory that is also a registry, as DefaultListableBeanFactory is; any
        // other factory type throws ClassCastException.
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;
        BeanDefinitionBuilder reloadingPropertyPlaceholderConfigurer = BeanDefinitionBuilder.genericBeanDefinition(ReloadingPropertyPlaceholderConfigurer.class);
        LOGGER.debug("reg placeHolderConfigurer {} ",fileLocations);
        // Non-empty locations take precedence and the in-memory properties are then not set on the
        // bean; a module found by the scanner carries one location, its own descriptor URL, so it
        // takes this branch.
        if (ArrayUtils.isNotEmpty(fileLocations)) {
            DynamicConfigurer.dymanicPropertiesRegister(name,fileLocations,beanDefinitionRegistry,reloadingPropertyPlaceholderConfigurer);
        } else{
            reloadingPropertyPlaceholderConfigurer.addPropertyValue("properties", properties);
        }
        beanDefinitionRegistry.registerBeanDefinition(name + ReloadingPropertyPlaceholderConfigurer.class.getSimpleName(), reloadingPropertyPlaceholderConfigurer.getRawBeanDefinition());
    }


    /**
     * 获取Context
     */
    public ApplicationContext getContext(String moduleName) {
        // Null for a name never registered, including a module whose context failed or is still
        // being built.
        return applicationContextMap.get(moduleName);
    }

    /**
     * 获取全局applicationContext
     */
    public ApplicationContext getGlobalApplicationContext() {
        return globalApplicationContext;
    }


    /**
     * 获取global对象进行特殊使用
     * @return
     */
    public Global getGlobal(){
        return global;
    }
}
