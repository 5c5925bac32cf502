/*
 * Read-through Redis cache: a miss on get asks an ICacheProvider for the value and stores it in
 * Redis before returning it. The bulk get fills each missing key this way, then reads all keys
 * back from Redis in one call.
 */
package com.nornerex.phoenix.cache.impl.remote;

import com.nornerex.phoenix.cache.provider.ICacheProvider;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class LazyLoadRedisCache<V extends Serializable> extends AbstractRedisCache<V> {

    private Logger logger = LoggerFactory.getLogger(LazyLoadRedisCache.class);

    protected ICacheProvider<String, V> cacheProvider;

    protected String cacheProviderBean;

    @Override
    public void afterPropertiesSet() throws Exception {
        if(null == cacheProvider && !StringUtils.isEmpty(cacheProviderBean)) {
            cacheProvider = super.getBean(cacheProviderBean, ICacheProvider.class);
        }
        if(null == cacheProvider){
            logger.warn("Can't find cache provider {}.", getName());
        }
        super.afterPropertiesSet();
    }

    public ICacheProvider<String, V> getCacheProvider() {
        return cacheProvider;
    }

    public void setCacheProvider(ICacheProvider<String, V> cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    public String getCacheProviderBean() {
        return cacheProviderBean;
    }

    public void setCacheProviderBean(String cacheProviderBean) {
        this.cacheProviderBean = cacheProviderBean;
    }

    @Override
    public V get(String key) {
        // Without a provider every read returns null, even for values already in Redis.
        if(null == key || null == cacheProvider){
            return null;
        }
        V value = super.get(key);
        if(null == value){
            // double-checked load from the provider on a cache miss
            synchronized (this){
                value = super.get(key);
                if(null == value){
                    value = cacheProvider.getData(key);
                    // Null results are not stored, so a key the provider lacks is asked for again
                    // on every read.
                    if(null != value){
                        super.put(key, value);
                    }
                }
            }
        }
        return value;
    }

    @Override
    public Map<String, V> get(Collection<String> keys) {
        if(null == keys || keys.isEmpty()){
            return Collections.emptyMap();
        }
        // Called only to load misses into Redis; the returned value is ignored.
        for(String key : keys) {
            get(key);
        }
        return super.get(keys);
    }
}
