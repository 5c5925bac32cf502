package com.nornerex.phoenix.boot.core;

import org.springframework.context.ApplicationContext;

/**
 * 模块上下文
 *
 */
public class ModuleContext {

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 配置文件属性
     */
    private ModuleProperties moduleProperties;

    /**
     * 全局属性
     */
    private Global global;


    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Global getGlobal() {
        return global;
    }

    public void setGlobal(Global global) {
        this.global = global;
    }

    /**
     * Nothing is cached. Each call asks the factory, so it returns whatever context is registered
     * for moduleName at that moment.
     */
    public ApplicationContext getApplicationContext() {

        // 从容器工厂获取模块上下文
        return ApplicationContextFactory.getInstance().getContext(moduleName);
    }

    public ModuleProperties getModuleProperties() {
        return moduleProperties;
    }

    public void setModuleProperties(ModuleProperties moduleProperties) {
        this.moduleProperties = moduleProperties;
    }

    /**
     * Get bean by type
     *
     * @param requiredType Type
     * @param <T>          T
     * @return T  Bean
     */
    public <T> T getBean(Class<T> requiredType) {
        return getApplicationContext().getBean(requiredType);
    }

    /**
     * Get bean by name
     *
     * @param beanName Bean Name
     * @param <T>      T Bean
     * @return T  Bean
     */
    public <T> T getBean(String beanName) {
        // Unchecked cast. A wrong T shows up as a ClassCastException at the caller's assignment,
        // not here.
        return (T) getApplicationContext().getBean(beanName);
    }


}
