/*
 * Checks how ModuleProperties reads a module's settings, including its fallbacks and defaults, and
 * how toString masks values whose keys look secret.
 */
package com.nornerex.phoenix.boot.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class ModulePropertiesTest {

    /**
     * Takes alternating keys and values; an odd count runs past the end of the array.
     */
    private static ModuleProperties of(String... keyValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return new ModuleProperties(properties);
    }

    @Test
    public void readsModuleSettings() {
        // order "abc" is not a number and falls back to 100; "a, ,b" splits on commas, trims each
        // part and drops the blank one.
        ModuleProperties plain = of("module-name", "m", "order", "abc", "plugin.import", "a, ,b",
                "plugin.is-web", "true", "plugin.auto-run", "false");
        assertEquals("m", plain.getModuleName());
        assertEquals(100, plain.getOrder());
        assertArrayEquals(new String[]{"a", "b"}, plain.getImportPlugins().toArray());
        assertTrue(plain.isPlugin());
        assertTrue(plain.isWeb());
        assertFalse(plain.isAutoRun());

        // Without auto-run or is-web keys, a global plugin gets auto-run true and web false, and
        // counts as a global plugin rather than a plugin.
        ModuleProperties global = of("plugin.type", "global", "order", "7");
        assertTrue(global.isGlobalPlugin());
        assertFalse(global.isPlugin());
        assertEquals(7, global.getOrder());
        assertTrue(global.isAutoRun());
        assertFalse(global.isWeb());
        assertTrue(of("plugin.type", "ext").isExt());
    }

    @Test
    public void masksSecretsInToString() {
        String text = of("db.password", "secret", "db.username", "admin").toString();
        assertTrue(text.contains("[ db.password = ***** ]"));
        // admin keeps its first and last letters, with four stars between them.
        assertTrue(text.contains("[ db.username = a****n ]"));
        assertFalse(text.contains("secret"));
    }
}
