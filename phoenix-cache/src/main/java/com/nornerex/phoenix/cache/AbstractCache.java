package com.nornerex.phoenix.cache;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;

/**
 * Description : 抽象类cache.<br>
 * 该抽象类实现ICache接口，并且规定其他具体实现。
 * 内部类必须继承该抽象类，实现其方法。保证缓存对外
 * 接口的一致性。
 *
 * @param <K> -键类型
 * @param <V> -值类型
 */
public abstract class AbstractCache<K, V> implements ICache<K, V>, InitializingBean, BeanFactoryAware{


    /** 缓存的名称  */
    private String name;
    /** 维护了所有类内部的 Bean 工厂 */
    protected BeanFactory beanFactory;

    /**
     * 操作 缓存接口 获取名称
     *
     * @return name
     */
    @Override
    public String getName() {
        // Returns null if setName was never called.
        return this.name;
    }

    /**
     * 操作 缓存接口 设置名称
     *
     * @param name -需要设置的名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 通过Bean工厂获取Bean
     */
    public <T> T getBean(String beanName, Class<T> tClass) {
        // beanFactory is null until Spring calls setBeanFactory, so any call before that throws
        // NullPointerException.
        return beanFactory.getBean(beanName, tClass);
    }

    /**
     * 设置BeanFactory
     * @param beanFactory -设置Bean工厂
     * @throws BeansException
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Spring calls this before afterPropertiesSet, so subclasses can use getBean while they
        // initialize.
        this.beanFactory = beanFactory;
    }

    /**
     * 通过Spring注册到cacheManager中
     * @throws Exception
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        //使用单例 cacheManager 注册本类
        CacheManager.getInstance().register(this);

    }

}
