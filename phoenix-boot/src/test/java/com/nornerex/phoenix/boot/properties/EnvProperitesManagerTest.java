/*
 * Checks the shared EnvProperitesManager against the test env folder: all keys, the keys minus the
 * named exclusions, and a settings path with backslashes turned into slashes and the module name
 * appended.
 */
package com.nornerex.phoenix.boot.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class EnvProperitesManagerTest {

    @Test
    public void readsTheEnvFolder() {
        Properties all = EnvProperitesManager.getInstance().getProperites();
        assertEquals("v1", all.getProperty("k1"));
        assertEquals("v2", all.getProperty("k2"));
        Properties some = EnvProperitesManager.getInstance().getProperites("k1");
        assertNull(some.getProperty("k1"));
        assertEquals("v2", some.getProperty("k2"));
        assertEquals("a/b/m", EnvProperitesManager.getInstance().getPropertiesDir("a\\b", "m"));
    }
}
