/*
 * Starts the application when the servlet context comes up: the container registers this listener
 * through @WebListener, contextInitialized runs the full module scan with the servlet event at
 * hand, and contextDestroyed only logs.
 */
package com.nornerex.phoenix.boot.core;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * web环境下的启动监听器
 * 主要作用就是为了启动spring框架
 */
@WebListener
public class ApplicationCoreWebListener implements ServletContextListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationCoreWebListener.class);

    public void contextInitialized(ServletContextEvent sce) {
        LOGGER.info("开始启动应用");
        try {
            ApplicationContextScanner springContextScanner = new ApplicationContextScanner(sce);
            springContextScanner.contextScan();

        } catch (Exception e) {
            // Logged, then rethrown wrapped so the failure reaches the container.
            LOGGER.error("应用启动失败,加载失败,{}", e);
            throw new CoreException(e);
        }

        LOGGER.info("应用启动完毕");
    }

    public void contextDestroyed(ServletContextEvent sce) {
        LOGGER.info("应用停止");
    }
}
