/*
 * Starts redis-server processes on free loopback ports, so redis-server must be on the PATH, and
 * drives the Redis caches against them. A two-shard cache checks reads, writes, removals and key
 * lifetimes. A sentinel-mode cache checks that values land on the monitored master. A lazy-load
 * cache checks that a miss goes to the provider once and is then stored. An incremental cache
 * checks preloading and periodic reloads.
 */
package com.nornerex.phoenix.cache.impl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornerex.phoenix.cache.ICache;
import com.nornerex.phoenix.cache.provider.ICacheProvider;
import com.nornerex.phoenix.cache.provider.IncrementLoadCacheProvider;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

import redis.clients.jedis.Jedis;

/**
 * Runs against redis-server instances that it starts on loopback: two shards, and a master watched
 * by a sentinel.
 */
public class RedisCacheTest {

    private static final List<Process> PROCESSES = new ArrayList<>();

    private static int shard1;
    private static int shard2;
    private static int master;
    private static int sentinel;

    @BeforeClass
    public static void startServers() throws Exception {
        shard1 = startRedis();
        shard2 = startRedis();
        master = startRedis();
        sentinel = freePort();
        File conf = File.createTempFile("sentinel", ".conf");
        conf.deleteOnExit();
        // Quorum 1 lets the single sentinel settle on the master by itself; phx is the master name
        // that sentinelCache passes.
        Files.write(conf.toPath(), Arrays.asList("bind 127.0.0.1", "port " + sentinel,
                "sentinel monitor phx 127.0.0.1 " + master + " 1"));
        start(sentinel, "redis-server", conf.getPath(), "--sentinel");
    }

    @AfterClass
    public static void stopServers() {
        PROCESSES.forEach(Process::destroy);
    }

    private static int startRedis() throws Exception {
        int port = freePort();
        // Empty --save and appendonly off keep the servers from writing data files.
        start(port, "redis-server", "--bind", "127.0.0.1", "--port", String.valueOf(port), "--save", "", "--appendonly", "no");
        return port;
    }

    private static void start(int port, String... command) throws Exception {
        PROCESSES.add(new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/redis.log"))).start());
        // Waits for the port to accept a connection, up to 100 tries 100 ms apart, about ten
        // seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("redis on port " + port + " did not start");
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, which is closed again before redis binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * minutes goes to setExpiredAfterAccess; afterPropertiesSet comes last so the cache starts
     * with every setting in place.
     */
    private static <C extends AbstractRedisCache<String>> C init(C cache, String servers, String masterName, int minutes) throws Exception {
        cache.setName("test");
        cache.setRedisServers(servers);
        cache.setRedisMasterName(masterName);
        cache.setExpiredAfterAccess(minutes);
        cache.afterPropertiesSet();
        return cache;
    }

    private static String sharded() {
        return "127.0.0.1:" + shard1 + ",127.0.0.1:" + shard2;
    }

    private static long pttl(String key) {
        // A key lands on one of the two shards, so each shard is asked in turn; -2, the value
        // Redis gives for a missing key, means neither shard has it.
        for (int port : new int[]{shard1, shard2}) {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                if (jedis.exists(key)) {
                    return jedis.pttl(key);
                }
            }
        }
        return -2;
    }

    @Test
    public void shardedCache() throws Exception {
        SimpleRedisCache<String> cache = init(new SimpleRedisCache<>(), sharded(), null, 1);
        cache.put("k1", "v1");
        assertEquals("v1", cache.get("k1"));
        long ttl = pttl("k1");
        // One minute is 60000 ms; the lower bound of 50000 leaves time for the test to run between
        // the put and this check.
        assertTrue("ttl in milliseconds: " + ttl, ttl > 50000 && ttl <= 60000);

        cache.put("short", "s", 1000);
        assertEquals(Collections.singletonMap("short", "s"), cache.get(Collections.singleton("short")));
        // Waits past the 1000 ms given to this one key, so Redis has dropped it by now.
        Thread.sleep(1500);
        assertNull(cache.get("short"));

        Map<String, String> kv = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            kv.put("bulk" + i, "value" + i);
        }
        cache.put(kv);
        assertTrue(pttl("bulk3") > 0 && pttl("bulk3") <= 60000);
        List<String> keys = new ArrayList<>(kv.keySet());
        keys.add("missing");
        assertEquals(kv, cache.get(keys));

        // Servers separated by a space work too; 0 minutes means no expiry, so Redis reports -1
        // for the key.
        SimpleRedisCache<String> other = init(new SimpleRedisCache<>(), "127.0.0.1:" + shard1 + " 127.0.0.1:" + shard2, null, 0);
        other.put(Collections.singletonMap("forever", "f"));
        assertEquals(-1, pttl("forever"));
        assertEquals("f", other.get("forever"));
        // Still -1: reading the key does not give it a lifetime.
        assertEquals(-1, pttl("forever"));
        // Both caches use the same shards, so the one-minute cache sees the key as well.
        assertEquals("f", cache.get("forever"));

        SimpleRedisCache<String> days = init(new SimpleRedisCache<>(), sharded(), null, 86400);
        days.put("day", "d");
        // 86400 minutes is 5,184,000,000 ms, more than an int holds, so this checks that the
        // lifetime reaches Redis without overflowing.
        assertTrue(pttl("day") > 86399L * 60 * 1000);

        cache.remove("k1");
        cache.remove(Arrays.asList("bulk1", "bulk2"));
        assertNull(cache.get("k1"));
        // Of the 11 keys, ten bulk keys plus missing, bulk1 and bulk2 are gone and missing never
        // existed, which leaves 8.
        assertEquals(8, cache.get(keys).size());
    }

    @Test
    public void sentinelCache() throws Exception {
        // servers here is the sentinel's address, and phx is the master it monitors.
        SimpleRedisCache<String> cache = init(new SimpleRedisCache<>(), "127.0.0.1:" + sentinel, "phx", 1);
        cache.put("s1", "v1");
        cache.put(Collections.singletonMap("s2", "v2"));
        assertEquals("v1", cache.get("s1"));
        assertEquals(2, cache.get(Arrays.asList("s1", "s2", "none")).size());
        // Asks the master directly, to see that the bulk put gave s2 the one-minute lifetime.
        try (Jedis jedis = new Jedis("127.0.0.1", master)) {
            assertTrue(jedis.pttl("s2") > 0 && jedis.pttl("s2") <= 60000);
        }
        cache.remove(Arrays.asList("s1", "s2"));
        assertNull(cache.get("s2"));
    }

    @Test
    public void lazyLoadCache() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        ICacheProvider<String, String> provider = key -> {
            calls.incrementAndGet();
            return key.startsWith("known") ? "loaded-" + key : null;
        };
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        // The cache looks the provider up in the bean factory by the name set below.
        beanFactory.registerSingleton("provider", provider);
        LazyLoadRedisCache<String> cache = new LazyLoadRedisCache<>();
        cache.setBeanFactory(beanFactory);
        cache.setCacheProviderBean("provider");
        init(cache, sharded(), null, 1);

        assertEquals("loaded-known1", cache.get("known1"));
        assertEquals("loaded-known1", cache.get("known1"));
        // The second get was served from Redis, so the provider ran only once.
        assertEquals(1, calls.get());
        // A plain cache on the same shards reads the value, which shows the load was written to
        // Redis.
        assertEquals("loaded-known1", init(new SimpleRedisCache<String>(), sharded(), null, 1).get("known1"));
        assertNull(cache.get("unknown"));
        // Keys the provider cannot supply are left out of the map.
        assertEquals(Collections.singletonMap("known2", "loaded-known2"), cache.get(Arrays.asList("known2", "unknown")));

        assertNull(init(new LazyLoadRedisCache<String>(), sharded(), null, 1).get("known1"));
    }

    @Test
    public void incrementLoadCache() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        IncrementLoadCacheProvider<String, String> provider = (ICache<String, String> cache) ->
                cache.put("inc", "load" + loads.incrementAndGet());
        IncrementLoadRedisCache<String> cache = new IncrementLoadRedisCache<>();
        cache.setCacheProvider(provider);
        // Preloading fills the cache during afterPropertiesSet, so the first get already sees
        // load1.
        cache.setPreLoad(true);
        cache.setRefreshInterval(1);
        init(cache, sharded(), null, 1);
        assertEquals("load1", cache.get("inc"));

        // Waits up to five seconds for the one-second refresh to load again.
        for (int i = 0; i < 50 && loads.get() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(loads.get() >= 2);
        assertEquals("load" + loads.get(), cache.get("inc"));
    }
}
