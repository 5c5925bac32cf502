/*
 * Exposes a Redis-backed key/value and list cache whose values are turned into bytes by an
 * ISerialize and whose keys are encoded with Jedis's SafeEncoder. Each constructor calls init,
 * which builds either a sentinel-managed single-master pool or a consistent-hash sharded pool,
 * depending on the config's sentinel flag. Every public operation wraps its work in an anonymous
 * callback with one method per mode. call borrows a connection from the active pool, runs the
 * matching method, wraps any failure in PhxCacheException and returns the connection. In sharded
 * mode, batch operations first group keys by owning shard, so each shard gets a single mset, mget
 * or del.
 */
package com.nornerex.phoenix.cache.impl.remote;

import com.nornerex.phoenix.cache.impl.remote.async.IJedisCallback;
import com.nornerex.phoenix.cache.impl.remote.async.IJedisResultCallback;
import com.nornerex.phoenix.cache.impl.remote.serial.DefaultSerializeImpl;
import com.nornerex.phoenix.common.serial.ISerialize;
import com.nornerex.phoenix.common.util.PhxStrUtils;
import com.nornerex.phoenix.exception.PhxCacheException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.util.Pool;
import redis.clients.util.SafeEncoder;

/**
 * RedisCache,使用jedis客户端 , 一致性分片&非分片
 */
class RedisCache implements IRedisCache,InitializingBean {

	private Logger         logger                     = LoggerFactory.getLogger(RedisCache.class);
	private static final int DEFAULT_IDLE             = 10;
	private static final int DEFAULT_MAX_WAIT_MILLIS = 5000;
	/**
	 * Exactly one of pool and shardedPool is non-null after init, chosen by isSentinel; call
	 * relies on this to pick the pool.
	 */
	private Pool<Jedis> pool;
	private Pool<ShardedJedis> shardedPool;
	private final RedisConfig configuration ;

	/**
	 * Stays null until init installs DefaultSerializeImpl; used by encodeValue and decodeValue.
	 */
	private ISerialize serialize;

	/**
	 * Builds a config from a comma-separated server list plus a master name and opens the pool at
	 * once, so connection settings must be valid at construction time.
	 */
	public RedisCache(String servers,String masterName){
		configuration = new RedisConfig() ;
		configuration.setServers(servers);
		configuration.setMasterName(masterName);
		this.init();
	}

	public RedisCache(String servers){
		configuration = new RedisConfig() ;
		configuration.setServers(servers);
		this.init();
	}

	public RedisCache(RedisConfig config){
		configuration = config ;
		this.init();
	}

	/**
	 * Validates the config, then replaces whichever pool matches the current sentinel flag and
	 * nulls the other. Running it again keeps an existing serializer.
	 */
	private void init(){
		if(configuration.getServers() == null){
			throw new PhxCacheException("servers is null , format : host1:port1,host2:port2");
		}

		if(configuration.isSentinel() && configuration.getMasterName() == null){
			throw new PhxCacheException("redisConfig set sentinel is true, but sentinel master is null.");
		}

		logger.info("redis cache init , is sentinel {}, master {}, servers {}",configuration.isSentinel(),
				configuration.getMasterName(),
				configuration.getServers());

		//池基本配置,连接池最大连接数
		GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
		poolConfig.setMaxTotal(configuration.getPoolSize());
		// Idle connections are capped at DEFAULT_IDLE: a poolSize of 20 gives maxIdle 10, and a
		// poolSize of 4 gives maxIdle 4.
		poolConfig.setMaxIdle(configuration.getPoolSize() > DEFAULT_IDLE ? DEFAULT_IDLE : configuration.getPoolSize());
		poolConfig.setMaxWaitMillis(DEFAULT_MAX_WAIT_MILLIS);

		if(configuration.isSentinel()){
			// In sentinel mode the server list holds sentinel addresses, and putting them in a set
			// drops duplicates.
			Set<String> sentinels = new HashSet<String>(PhxStrUtils.split(configuration.getServers()));
			pool = new JedisSentinelPool(configuration.getMasterName(), sentinels , poolConfig, configuration.getPassword());
			shardedPool = null;
		}else{
			List<JedisShardInfo> shards = new ArrayList<>();
			for (String server : PhxStrUtils.split(configuration.getServers())) {
				// Every entry must be host:port. "host1:6379" gives host "host1" and port 6379; a
				// missing port throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
				// NumberFormatException.
				String[] shard = server.split(":");
				JedisShardInfo jedisShardInfo = new JedisShardInfo(shard[0], Integer.parseInt(shard[1]));
				jedisShardInfo.setPassword(configuration.getPassword());
				shards.add(jedisShardInfo);
			}

			shardedPool = new ShardedJedisPool(poolConfig , shards);
			pool = null ;
		}

		//默认序列化实现
		if(serialize == null ){
			serialize = new DefaultSerializeImpl();
		}
	}


	/**
	 * Spring callback. The constructors already ran init, so this re-inits only when the pool for
	 * the current mode is null, which happens if the shared config's sentinel flag changed after
	 * construction.
	 */
	public void afterPropertiesSet() throws Exception {
		if(configuration.isSentinel() && pool == null){
			logger.warn("redis in sentinel mode , but pool is null.");
			init();
		}else if(!configuration.isSentinel() && shardedPool == null){
			logger.warn("redis not in sentinel mode , but shardedPool is null.");
			init();
		}
	}

	@Override
	public void set(final String key, Object value) throws PhxCacheException {
		// Uses the configured ttl as the default expiry.
		this.set(key,value,configuration.getTtl()) ;
	}

	@Override
	public void set(final String key, Object value, final long ttl) throws PhxCacheException {

		final byte[] keyData = this.encodeKey(key);
		final byte[] valueData = this.encodeValue(value);

		this.call(new IJedisCallback() {
			@Override public void onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				// ttl is in milliseconds (psetex); zero or negative stores the key with no expiry.
				if(ttl > 0){
					// Routes to the Jedis that owns keyData and calls psetex on it directly.
					shardedJedis.getShard(keyData).psetex(keyData,ttl,valueData);
				}else{
					shardedJedis.set(keyData,valueData);
				}
			}
			@Override public void onCall(Jedis jedis) throws PhxCacheException {
				if(ttl > 0){
					jedis.psetex(keyData,ttl,valueData);
				}else{
					jedis.set(keyData,valueData);
				}
			}
		});
	}

	@Override
	public void set(final Map<? extends String, ?> kv) throws PhxCacheException {
		this.set(kv,configuration.getTtl());
	}

	@Override public void set(final Map<? extends String, ?> kv, final long ttl) throws PhxCacheException {

		this.call(new IJedisCallback() {
			@Override public void onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				//分片,根据一致性hash算法,不同的key的批量set可能在不同的slot
				Map<Jedis, List<byte[]>> shardedKvs = shardKeyValues(kv,shardedJedis);

				if(ttl > 0){
					for(Map.Entry<Jedis, List<byte[]>> entry : shardedKvs.entrySet()){
						// The list alternates key and value, giving the flat [k1,v1,k2,v2] layout
						// that MSET takes.
						byte[][] keyValueSet = entry.getValue().toArray(new byte[entry.getValue().size()][]);
						Pipeline pipeline = entry.getKey().pipelined();

						//使用pipelined , 减少网络开销
						pipeline.mset(keyValueSet);
						boolean isKey = false;
						for(byte[] key : keyValueSet){
							// isKey flips on each element, so it is true at indexes 0, 2, 4 and so
							// on. For [k1,v1,k2,v2], only k1 and k2 get pexpire.
							isKey = !isKey;
							if(isKey) {
								pipeline.pexpire(key, ttl);
							}
						}
						pipeline.sync();
					}
				}else{
					for(Map.Entry<Jedis, List<byte[]>> entry : shardedKvs.entrySet()){
						byte[][] keyValueSet = entry.getValue().toArray(new byte[entry.getValue().size()][]);
						entry.getKey().mset(keyValueSet) ;
					}
				}
			}

			// Each entry goes through the single-key set, which borrows its own pool connection
			// while this callback's connection is still held.
			@Override public void onCall(Jedis jedis) throws PhxCacheException {
				if(ttl > 0){
					for(Map.Entry<? extends String, ?> entry : kv.entrySet()){
						set(entry.getKey(),entry.getValue(),ttl);
					}
				}else{
					for(Map.Entry<? extends String, ?> entry : kv.entrySet()){
						set(entry.getKey(),entry.getValue());
					}
				}
			}
		});
	}

	@Override
	public <T> T get(final String key) throws PhxCacheException {

		final byte[] keyData = this.encodeKey(key);
		// Every read renews the key's expiry to the configured ttl, even if the key was written
		// with a different ttl. expire is sent on a miss too; with no configured ttl none is sent.
		final long ttl  = configuration.getTtl() ;

		return this.call(new IJedisResultCallback<T>() {
			@Override public T onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				byte[] data =  shardedJedis.get(keyData);
				logger.debug("reset key {} 's ttl {}",new String(keyData),ttl);
				if(ttl > 0){
					shardedJedis.pexpire(keyData,ttl);
				}
				// A miss returns null through decodeValue. The cast is unchecked, so a type
				// mismatch surfaces as a ClassCastException at the caller.
				return (T)decodeValue(data);
			}

			@Override public T onCall(Jedis jedis) throws PhxCacheException {
				byte[] data =  jedis.get(keyData);
				logger.debug("reset key {} 's ttl {}",new String(keyData),ttl);
				if(ttl > 0){
					jedis.pexpire(keyData,ttl);
				}
				return (T)decodeValue(data);
			}
		});
	}

	/**
	 * Returns only keys that hold a non-empty value; missing keys are absent from the map. Unlike
	 * the single-key get, this does not renew expiry.
	 */
	@Override
	public <T> Map<String, T> get(final Collection<String> keys) throws PhxCacheException {
		return call(new IJedisResultCallback<Map<String, T>>() {
			@Override public Map<String, T> onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				Map<String, T> result = new HashMap<>();
				// An empty collection yields an empty shard map, so no MGET is sent at all.
				Map<Jedis, List<byte[]>> shardedKeys = shardKeys(keys, shardedJedis);
				for (Map.Entry<Jedis, List<byte[]>> entry : shardedKeys.entrySet()) {
					byte[][] keyDataSet = entry.getValue().toArray(new byte[entry.getValue().size()][]);
					List<byte[]> valueDataSet = entry.getKey().mget(keyDataSet);
					// MGET returns values in the same order as the keys passed, so index i pairs
					// each value with its key.
					for (int i = 0; i < keyDataSet.length; i++) {
						byte[] data = valueDataSet.get(i);
						if (data != null && data.length > 0) {
							String key = decodeKey(keyDataSet[i]);
							T value = (T)decodeValue(data);
							result.put(key, value);
						}
					}
				}
				return result;
			}

			@Override public Map<String, T> onCall(Jedis jedis) throws PhxCacheException {
				Map<String, T> result = new HashMap<>();
				byte[][] keyDataSet = encodeKeys(keys);
				// Redis rejects MGET with no keys, so an empty request returns early.
				if (keyDataSet.length == 0) {
					return result;
				}
				List<byte[]> valueDataSet = jedis.mget(keyDataSet);
				for (int i = 0; i < keyDataSet.length; i++) {
					byte[] data = valueDataSet.get(i);
					if (data != null && data.length > 0) {
						String key = decodeKey(keyDataSet[i]);
						T value = (T)decodeValue(data);
						result.put(key, value);
					}
				}
				return result;
			}
		});
	}

	@Override
	public boolean exists(final String key) throws PhxCacheException{
		// The key goes to Jedis as a String without encodeKey, so this class's null-key check is
		// not applied here or in remove.
		return this.call(new IJedisResultCallback<Boolean>() {
			@Override public Boolean onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				return shardedJedis.exists(key);
			}

			@Override public Boolean onCall(Jedis jedis) throws PhxCacheException {
				return jedis.exists(key);
			}
		});
	}

	@Override
	public void remove(final String key) throws PhxCacheException {
		this.call(new IJedisCallback() {
			@Override public void onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				shardedJedis.del(key) ;
			}

			@Override public void onCall(Jedis jedis) throws PhxCacheException {
				jedis.del(key);
			}
		});
	}

	@Override
	public void remove(final Collection<String> keys) throws PhxCacheException {
		this.call(new IJedisCallback() {
			// Sends one DEL per shard carrying all of that shard's keys; the sentinel branch below
			// deletes keys one at a time.
			@Override public void onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				Map<Jedis, List<byte[]>> shardedKeys = shardKeys(keys, shardedJedis);
				for (Map.Entry<Jedis, List<byte[]>> entry : shardedKeys.entrySet()) {
					byte[][] keyDataSet = entry.getValue().toArray(new byte[entry.getValue().size()][]);
					entry.getKey().del(keyDataSet);
				}
			}

			@Override public void onCall(Jedis jedis) throws PhxCacheException {
				for(String key : keys){
					jedis.del(key) ;
				}
			}
		});
	}

	@Override
	public void push(final String key, String... values) {
		final byte[] keyData  = encodeKey(key) ;
		// The string values are encoded with the key encoder, so pop can decode them back with
		// decodeKey.
		final byte[][] valueDataSet = encodeKeys(values);
		this.call(new IJedisCallback() {
			@Override public void onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				shardedJedis.rpush(keyData,valueDataSet);
			}

			@Override public void onCall(Jedis jedis) throws PhxCacheException {
				jedis.rpush(keyData,valueDataSet);
			}
		});
	}

	@Override
	public String pop(final String key) {
		final byte[] keyData = this.encodeKey(key);

		return this.call(new IJedisResultCallback<String>() {
			@Override public String onCall(ShardedJedis shardedJedis) throws PhxCacheException {
				byte[] value = shardedJedis.lpop(keyData);
				return value == null ? null :decodeKey(value);
			}

			@Override public String onCall(Jedis jedis) throws PhxCacheException {
				byte[] value = jedis.lpop(keyData);
				return value == null ? null :decodeKey(value);
			}
		});
	}

	/**
	 * The connection is borrowed outside the try, so a failure to get one propagates as the pool's
	 * own exception instead of PhxCacheException, and nothing is closed.
	 */
	private <T> T call(IJedisResultCallback<T> jrc){
		ShardedJedis shardedJedis = null;
		Jedis jedis = null ;
		T result = null ;
		if (configuration.isSentinel()) {
			jedis = pool.getResource();
		} else {
			shardedJedis = shardedPool.getResource();
		}
		try{
			if(configuration.isSentinel()){
				result = jrc.onCall(jedis);
			}else{
				result = jrc.onCall(shardedJedis);
			}
		}catch (Exception e){
			logger.error("redis call error {}", e);
			// Disconnect runs before close in finally, so the socket that failed is shut rather
			// than handed back to the pool open.
			if(jedis != null) jedis.disconnect() ;
			if(shardedJedis != null) shardedJedis.disconnect() ;
			throw new PhxCacheException("redis call error" ,e);
		}finally {
			if(jedis != null) jedis.close() ;
			if(shardedJedis != null) shardedJedis.close() ;
		}
		return result ;
	}


	/**
	 * Same flow as the result-returning call, for callbacks that return nothing.
	 */
	private void call(IJedisCallback jc){
		ShardedJedis shardedJedis = null;
		Jedis jedis = null ;
		if(configuration.isSentinel()){
			jedis = pool.getResource() ;
		}else{
			shardedJedis = shardedPool.getResource() ;
		}
		try{
			if(configuration.isSentinel()){
				jc.onCall(jedis);
			}else{
				jc.onCall(shardedJedis);
			}
		}catch (Exception e){
			logger.error("redis call error {}", e);
			if(jedis != null) jedis.disconnect() ;
			if(shardedJedis != null) shardedJedis.disconnect() ;
			throw new PhxCacheException("redis call error" ,e);
		}finally {
			if(jedis != null) jedis.close() ;
			if(shardedJedis != null) shardedJedis.close() ;
		}
	}

	/**
	 * Groups encoded key/value pairs by the shard Jedis that owns each key. This relies on the
	 * ShardedJedis returning the same Jedis instance for every key on one shard.
	 */
	private Map<Jedis, List<byte[]>> shardKeyValues(Map<? extends String, ?> kv, ShardedJedis shardedJedis) {
		Map<Jedis, List<byte[]>> shardedKvs = new HashMap<>();
		for (Map.Entry<? extends String, ?> entry : kv.entrySet()) {
			byte[] keyData = encodeKey(entry.getKey());
			byte[] valueData = encodeValue(entry.getValue());
			Jedis jedis = shardedJedis.getShard(keyData);
			List<byte[]> list = shardedKvs.get(jedis);
			if (list == null) {
				list = new ArrayList<>();
				shardedKvs.put(jedis, list);
			}
			list.add(keyData);
			list.add(valueData);
		}
		return shardedKvs;
	}

	/**
	 * Same grouping as shardKeyValues, but for keys only.
	 */
	private Map<Jedis, List<byte[]>> shardKeys(Collection<String> keys, ShardedJedis shardedJedis) {
		Map<Jedis, List<byte[]>> shardedKeys = new HashMap<>();
		for (String key : keys) {
			byte[] keyData = encodeKey(key);
			Jedis jedis = shardedJedis.getShard(keyData);
			List<byte[]> list = shardedKeys.get(jedis);
			if (list == null) {
				list = new ArrayList<>();
				shardedKeys.put(jedis, list);
			}
			list.add(keyData);
		}
		return shardedKeys;
	}

	private byte[] encodeKey(String key) {
		if (key == null) {
			throw new PhxCacheException("cache key can not be null.");
		}
		return SafeEncoder.encode(key);
	}

	private byte[][] encodeKeys(String... keys) {
		byte[][] keyDataSet = new byte[keys.length][];
		for (int i = 0; i < keys.length; i++) {
			keyDataSet[i] = encodeKey(keys[i]);
		}
		return keyDataSet;
	}

	private byte[][] encodeKeys(Collection<String> keys) {
		byte[][] keyDataSet = new byte[keys.size()][];
		int i = 0;
		for (String key : keys) {
			keyDataSet[i] = encodeKey(key);
			i++;
		}
		return keyDataSet;
	}

	/**
	 * Reverses encodeKey; pop also uses it to decode list elements.
	 */
	private String decodeKey(byte[] data) {
		if (data == null) {
			return null;
		}
		return SafeEncoder.encode(data);
	}

	/**
	 * Null values are rejected, so a null from get always means a miss and never a stored null.
	 */
	private byte[] encodeValue(Object obj) {
		if (obj == null) {
			throw new PhxCacheException("cache value can not be null.");
		}
		return this.serialize.serialize(obj);
	}

	private Object decodeValue(byte[] data) {
		if (data == null) {
			return null;
		}
		return this.serialize.deSerialize(data);
	}




}
