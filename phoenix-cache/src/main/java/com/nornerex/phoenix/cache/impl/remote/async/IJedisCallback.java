/*
 * Contract for running cache commands on a Jedis connection: implementers receive either a sharded
 * or a single connection and return nothing.
 */
package com.nornerex.phoenix.cache.impl.remote.async;

import com.nornerex.phoenix.exception.PhxCacheException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ShardedJedis;

/**
 * 将jedis操作封装为异步调用.
 * 
 */
public interface IJedisCallback {

    void onCall(ShardedJedis shardedJedis) throws PhxCacheException;

    void onCall(Jedis jedis) throws PhxCacheException;

}
