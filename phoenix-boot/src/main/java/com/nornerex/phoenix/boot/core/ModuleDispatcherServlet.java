/*
 * Prepares a module's DispatcherServlet context before Spring refreshes it. It reads the module's
 * properties from the URL in the servlet's init parameters, installs that module's placeholder
 * configuration during refresh, and gives the context the module's parent context.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.common.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 模块内嵌 DispatcherServlet , 初始化指定的 ApplicationContext
 *
 */
public class ModuleDispatcherServlet extends DispatcherServlet {

    private static final long serialVersionUID = -6096360575760887262L;

    private static Logger LOGGER = LoggerFactory.getLogger(ModuleDispatcherServlet.class);

    @Override
    protected void configureAndRefreshWebApplicationContext(ConfigurableWebApplicationContext wac) {
        String moduleName = this.getInitParameter(CoreConstants.ModuleClass.MODULE_NAME);
        String modulePropertiesPath = this.getInitParameter(CoreConstants.ModuleClass.FRAMEWORK_PROPERTIES_PROPERTIES_PATH);
        LOGGER.info("模块[{}]初始化中.", moduleName);

        Properties properties;

        try {
            // The init parameter must be a full URL such as "file:/..."; a missing protocol or an
            // unreadable resource raises an IOException, which is rethrown as CoreException.
            URL url = new URL(modulePropertiesPath);
            InputStream inputStream = url.openStream();
            properties = FileUtils.loadProperties(inputStream);
        } catch (IOException e) {
            throw new CoreException(e);
        }

        ModuleProperties moduleProperties = new ModuleProperties(properties);
        // The lambda runs later, when the context's bean factory is post-processed during refresh,
        // not here.
        wac.addBeanFactoryPostProcessor(beanFactory -> ApplicationContextFactory.getInstance()
                .regPropertyPlaceholderConfigurer(moduleName, beanFactory, properties, new String[]{modulePropertiesPath}));

        ApplicationContext parentApplicationContext = ApplicationContextFactory.getInstance().createModuleParentApplicationContext(moduleName, moduleProperties);
        // Must be set before the super call, because that call performs the refresh.
        wac.setParent(parentApplicationContext);
        super.configureAndRefreshWebApplicationContext(wac);
    }

    @Override
    protected void onRefresh(ApplicationContext context) {
        super.onRefresh(context);
    }
}
