/*
 * A local in-memory cache backed by a Guava Cache that the subclass supplies through setCache in
 * initCache. Every read, write and removal goes straight to that Guava cache.
 */
package com.nornerex.phoenix.cache.impl.local;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.nornerex.phoenix.cache.AbstractCache;

import java.util.Collection;
import java.util.Map;

/**
 * 基于 Guava Cache 的本地缓存
 */
public abstract class AbstractGuavaCache<K, V> extends AbstractCache<K, V> {

    /**
     * Null until initCache calls setCache, so any get, put or remove before afterPropertiesSet
     * fails.
     */
    private Cache<K, V> cache;

    /**
     * 初始化缓存，由 afterPropertiesSet 调用
     */
    public abstract void initCache();

    protected Cache<K, V> buildCache() {
        // No size bound and no expiry: entries stay until they are removed.
        return CacheBuilder.newBuilder().build();
    }

    protected void setCache(Cache<K, V> cache) {
        this.cache = cache;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Builds the cache before the parent's setup runs.
        initCache();
        super.afterPropertiesSet();
    }

    @Override
    public V get(K k) {
        // A missing key gives null, and nothing is loaded.
        return cache.getIfPresent(k);
    }

    @Override
    public Map<K, V> get(Collection<K> keys) {
        // Only keys that are present come back; missing ones are left out of the map.
        return cache.getAllPresent(keys);
    }

    @Override
    public void put(K k, V v) {
        cache.put(k, v);
    }

    /**
     * Guava has no expiry for a single entry, so the ttl is not applied.
     */
    @Override
    public void put(K k, V v, int ttl) {
        cache.put(k, v);
    }

    @Override
    public void put(Map<? extends K, ? extends V> kv) {
        cache.putAll(kv);
    }

    @Override
    public void remove(K k) {
        cache.invalidate(k);
    }

    @Override
    public void remove(Collection<K> keys) {
        cache.invalidateAll(keys);
    }
}
