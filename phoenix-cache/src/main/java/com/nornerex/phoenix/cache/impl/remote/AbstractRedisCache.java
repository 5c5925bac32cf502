/*
 * Redis-backed cache keyed by strings. Spring sets the connection fields through the setters;
 * afterPropertiesSet builds an IRedisCache client from them and registers the cache; every ICache
 * read, write and removal then passes straight to that client. A subclass may assign redis itself
 * before startup to skip client creation.
 */
package com.nornerex.phoenix.cache.impl.remote;

import com.nornerex.phoenix.cache.AbstractCache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.springframework.util.Assert;

public abstract class AbstractRedisCache<V extends Serializable> extends AbstractCache<String, V> {

    /**
     * Default for expiredAfterAccess; subclasses also compare intervals against it as the unset
     * marker.
     */
    protected static final int UNSET = 86400;

    protected String redisServers;

    protected String redisMasterName;

    protected String redisPassword;

    protected int redisPoolSize = 10;

    protected int expiredAfterAccess = UNSET;

    protected boolean ehSerialize = false;

    protected IRedisCache redis = null;


    /**
     * 初始化配置和缓存
     */

    @Override
    public void afterPropertiesSet() throws Exception {
        //断言
        Assert.notNull(redisServers, "Redis servers required, format : host1:port1 host2:port2");
        // A client already assigned is kept; otherwise one is built from the fields, so every
        // setter must run before this.
        if (null == redis) {
            initRedisClient();
        }
        //注册到cache管理中
        super.afterPropertiesSet();
    }


    protected void initRedisClient() {
        RedisConfig redisConfig = new RedisConfig();
        redisConfig.setEhSerialize(ehSerialize);
        redisConfig.setMasterName(redisMasterName);
        redisConfig.setPassword(redisPassword);
        redisConfig.setPoolSize(redisPoolSize);
        redisConfig.setServers(redisServers);
        // Converts minutes to milliseconds; 60L makes the product long, since the default 86400
        // gives 5,184,000,000, beyond int range.
        redisConfig.setTtl(expiredAfterAccess * 60L * 1000);
        this.redis = new RedisCache(redisConfig);

    }

    @Override
    public void put(String key, V value) {
        redis.set(key, value);
    }

    @Override
    public void put(String key, V value, int ttl) {
        // The int ttl widens to the client's long time-to-live, which the client reads as
        // milliseconds.
        redis.set(key, value, ttl);
    }

    @Override
    public void put(Map<? extends String, ? extends V> kv) {
        redis.set(kv);
    }

    @Override
    public void remove(String key) {
        redis.remove(key);
    }

    @Override
    public void remove(Collection<String> keys) {
        redis.remove(keys);
    }

    /**
     * 根据key值获取单条数据缓存，返回期望的类型
     * @param key -缓存key
     * @return 缓存中的值
     */
    @Override
    public V get(String key) {
        // The client's generic get has its type parameter inferred as V, with no check of the
        // stored type.
        return redis.get(key);
    }


    @Override
    public Map<String, V> get(Collection<String> keys) {
        // Keys missing from Redis are left out of the returned map rather than mapped to null.
        return redis.get(keys);
    }

    public void setRedisServers(String redisServers) {
        this.redisServers = redisServers;
    }

    public void setRedisPoolSize(int redisPoolSize) {
        this.redisPoolSize = redisPoolSize;
    }

    public void setExpiredAfterAccess(int expiredAfterAccess) {
        this.expiredAfterAccess = expiredAfterAccess;
    }

    public void setRedisMasterName(String redisMasterName) {
        this.redisMasterName = redisMasterName;
    }

    public void setEhSerialize(boolean ehSerialize) {
        this.ehSerialize = ehSerialize;
    }

    public String getRedisPassword() {
        return redisPassword;
    }

    public void setRedisPassword(String redisPassword) {
        this.redisPassword = redisPassword;
    }
}
