/*
 * Same contract as the void callback, except that each overload returns a value of type T computed
 * from the sharded or single Jedis connection.
 */
package com.nornerex.phoenix.cache.impl.remote.async;

import com.nornerex.phoenix.exception.PhxCacheException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ShardedJedis;

/**
 * 将jedis操作封装为异步调用，此回调用于有返回值的调用
 * 
 * 
 */
public interface IJedisResultCallback<T> {

    T onCall(ShardedJedis shardedJedis) throws PhxCacheException;

    T onCall(Jedis jedis) throws PhxCacheException;

}
