package com.nornerex.phoenix.cache.impl.remote;

import com.nornerex.phoenix.exception.PhxCacheException;

import java.util.Collection;
import java.util.Map;

/**
 * redis 接口的规定
 */
interface IRedisCache {

    /**
     * Put the object with specified key
     *
     * @param key   the specified key
     * @param value the object
     */
    void set(String key, Object value) throws PhxCacheException;

    /**
     * Put the objects without expiration
     *
     * @param kv a map of key-value pairs
     */
    void set(Map<? extends String, ?> kv) throws PhxCacheException;

    /**
     * Set object with specified key, and expiration (time-to-live) in millisecond
     * <p/>
     *
     * @param key   the key
     * @param value the object
     * @param ttl   time-to-live in millisecond
     */
    void set(String key, Object value, long ttl) throws PhxCacheException;

    /**
     * Put the objects with expiration
     * <p/>
     *
     * @param kv  a map of key-value pairs
     * @param ttl time-to-live in millisecond
     */
    void set(Map<? extends String, ?> kv, long ttl) throws PhxCacheException;

    /**
     * Get object with the specified key
     *
     * @param key the specified key
     * @return the object into its original data type implicitly
     */
    <T> T get(String key) throws PhxCacheException;

    /**
     * Get objects with the specified keys
     *
     * @param keys a list of the specified keys
     * @return a map containing key-value pairs. A key-value pair is not inserted if it doesn't exist in Redis
     */
    <T> Map<String, T> get(Collection<String> keys) throws PhxCacheException;

    /**
     * Check if the specified key exists
     *
     * @param key the specified inspecting key
     * @return true if the key does exist; otherwise, false
     */
    boolean exists(String key) throws PhxCacheException;

    /**
     * Remove the object with specified key
     *
     * @param key the key to be removed
     */
    void remove(String key) throws PhxCacheException;

    /**
     * Remove objects with the specified keys
     * <p/>
     *
     * @param keys the specified keys
     */
    void remove(Collection<String> keys) throws PhxCacheException;

    /**
     * Push values onto the list stored at the key
     *
     * @param key    the list key
     * @param values the values to push
     */
    void push(String key,String ... values) ;

    /**
     * Pop a value from the list stored at the key
     *
     * @param key the list key
     * @return the popped value
     */
    String pop(String key);
}
