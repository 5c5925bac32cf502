/*
 * Checks single and bulk put, get and remove on a SimpleCache after afterPropertiesSet has
 * prepared it.
 */
package com.nornerex.phoenix.cache.impl.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleCacheTest {

    @Test
    public void putsGetsAndRemoves() throws Exception {
        SimpleCache<String, Integer> cache = new SimpleCache<>();
        cache.setName("local");
        cache.afterPropertiesSet();

        cache.put("a", 1);
        // The call with a ttl still stores the value, which reads back at once.
        cache.put("t", 9, 1000);
        Map<String, Integer> kv = new HashMap<>();
        kv.put("b", 2);
        kv.put("c", 3);
        cache.put(kv);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        assertEquals(Integer.valueOf(9), cache.get("t"));
        // missing is left out of the result rather than mapped to null, so the result equals kv.
        assertEquals(kv, cache.get(Arrays.asList("b", "c", "missing")));

        cache.remove("a");
        cache.remove(Arrays.asList("b", "c"));
        assertNull(cache.get("a"));
        assertEquals(0, cache.get(Arrays.asList("b", "c")).size());
    }
}
