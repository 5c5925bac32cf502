/*
 * Local cache that installs buildCache's result as its cache in initCache.
 */
package com.nornerex.phoenix.cache.impl.local;

/**
 * 简单缓存实现。
 */
public class SimpleCache<K, V> extends AbstractGuavaCache<K, V> {


    @Override
    public void initCache() {
        super.setCache(buildCache());
    }
}
