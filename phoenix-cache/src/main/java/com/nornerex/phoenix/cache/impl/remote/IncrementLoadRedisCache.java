/*
 * Redis cache filled in bulk by an IncrementLoadCacheProvider rather than key by key. At startup
 * it resolves the provider, builds the Redis client, optionally loads data at once, creates a
 * scheduled task whose run repeats the load, and registers itself. The provider receives this
 * cache and writes into it, so the client must exist before any load.
 */
package com.nornerex.phoenix.cache.impl.remote;

import com.nornerex.phoenix.cache.AbstractCacheTaskScheduler;
import com.nornerex.phoenix.cache.ITaskSchedulerCache;
import com.nornerex.phoenix.cache.provider.IncrementLoadCacheProvider;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class IncrementLoadRedisCache<V extends Serializable> extends AbstractRedisCache<V> implements ITaskSchedulerCache {

    private Logger logger = LoggerFactory.getLogger(IncrementLoadRedisCache.class);
    //是否预缓存
    private boolean preLoad;

    /**
     * Only a value equal to UNSET suppresses the task; this default of -1 does not, so a task is
     * still created with -1.
     */
    private int refreshInterval = -1;

    private AbstractCacheTaskScheduler cacheTaskScheduler = null;

    private IncrementLoadCacheProvider<String, V> cacheProvider;

    protected String cacheProviderBean;

    public IncrementLoadCacheProvider<String, V> getCacheProvider() {
        return cacheProvider;
    }

    public void setCacheProvider(IncrementLoadCacheProvider<String, V> cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    public String getCacheProviderBean() {
        return cacheProviderBean;
    }

    public void setCacheProviderBean(String cacheProviderBean) {
        this.cacheProviderBean = cacheProviderBean;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A provider set directly wins over the bean name; a named bean that resolves to null
        // stops startup at the assertion.
        if(null == cacheProvider && !StringUtils.isEmpty(cacheProviderBean)) {
            cacheProvider = super.getBean(cacheProviderBean, IncrementLoadCacheProvider.class);
            Assert.notNull(cacheProvider, "Can't find cache provider.");
        }

        // Built unconditionally before preloading, since refreshCache writes through this client;
        // the parent's later afterPropertiesSet sees it set and keeps it.
        super.initRedisClient();

        if (preLoad) {
            refreshCache();
        }
        if(cacheProvider == null){
            logger.warn("Can't find cache provider {}.", getName());
        }else if(null != (cacheTaskScheduler = createCacheTask()) && preLoad ){
            cacheTaskScheduler.setLastRunTimeMillis(System.currentTimeMillis());
        }
        super.afterPropertiesSet();
    }

    private void refreshCache() {
        if(null != cacheProvider){
            logger.info("RefreshCache {} start.", super.getName());
            cacheProvider.incrementLoad(this);
            logger.info("RefreshCache {} end.", super.getName());
        }
    }

    @Override
    public AbstractCacheTaskScheduler createCacheTask() {
        return refreshInterval == UNSET ? null : new AbstractCacheTaskScheduler(refreshInterval) {
            @Override
            public void run() {
                // Runtime exceptions from the provider are logged and not rethrown out of run.
                try {
                    refreshCache();
                } catch (RuntimeException e) {
                    logger.error("Refresh cache exception.", e);
                }
            }
        };
    }

    @Override
    public AbstractCacheTaskScheduler getCacheTask() {
        return cacheTaskScheduler;
    }

    public boolean isPreLoad() {
        return preLoad;
    }

    public void setPreLoad(boolean preLoad) {
        this.preLoad = preLoad;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

}
