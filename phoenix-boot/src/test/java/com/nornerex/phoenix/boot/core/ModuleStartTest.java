/*
 * Starts the test modules once for the whole class from a temporary home folder. It checks which
 * modules get contexts of their own, how beans from imported and global modules become visible,
 * and that editing a module's settings file changes a bean's value at run time.
 */
package com.nornerex.phoenix.boot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/**
 * Starts the test modules without a servlet container: alpha (imports beta), beta (auto-run
 * off), gamma (global plugin), delta (from a jar) and web.
 */
public class ModuleStartTest {

    /**
     * Bean class for the test modules; the tests read its value to see what a context injected.
     */
    public static class Holder {
        private String value;
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static File settings;

    @BeforeClass
    public static void start() throws Exception {
        settings = new File(home.newFolder("alpha"), "alpha.properties");
        Files.write(settings.toPath(), Collections.singletonList("alpha.reloaded=one"));
        // Set before the scan so that the scanner takes the temporary folder, where
        // alpha.properties was just written, as its home.
        System.setProperty("PHOENIX_HOME", home.getRoot().getPath());
        new ApplicationContextScanner().contextScan();
    }

    private static String value(ApplicationContext context, String bean) {
        return context.getBean(bean, Holder.class).getValue();
    }

    @Test
    public void startsModules() {
        ApplicationContextFactory factory = ApplicationContextFactory.getInstance();
        ApplicationContext alpha = factory.getContext("alpha");
        assertNotNull(factory.getContext("web"));
        // beta has auto-run off and gamma is a global plugin, so neither has a context of its own,
        // yet their beans resolve from alpha.
        assertNull(factory.getContext("beta"));
        assertNull(factory.getContext("gamma"));
        assertEquals("beta", value(alpha, "betaBean"));
        assertEquals("gamma", value(alpha, "gammaBean"));
        assertEquals("delta", value(factory.getContext("delta"), "deltaBean"));

        ModuleContext moduleContext = alpha.getBean("alphaModuleContext", ModuleContext.class);
        assertEquals(20, moduleContext.getModuleProperties().getOrder());
        assertEquals("from module", moduleContext.<Holder>getBean("alphaBean").getValue());
    }

    @Test
    public void settingsFillAndReloadPlaceholders() throws Exception {
        ApplicationContext alpha = ApplicationContextFactory.getInstance().getContext("alpha");
        assertEquals("from module", value(alpha, "alphaBean"));
        assertEquals("hello from global", value(alpha, "globalBean"));
        assertEquals("one", value(alpha, "reloadBean"));

        Files.write(settings.toPath(), Collections.singletonList("alpha.reloaded=two"));
        // Moved two seconds ahead so the file's time surely differs from the one stored at the
        // first load, even where file times are coarse; reload only notices a changed time.
        assertTrue(settings.setLastModified(System.currentTimeMillis() + 2000));
        // Polls up to 50 times, 100 ms apart, about five seconds in all, for the periodic reload
        // to reach the bean.
        for (int i = 0; i < 50 && !"two".equals(value(alpha, "reloadBean")); i++) {
            Thread.sleep(100);
        }
        assertEquals("two", value(alpha, "reloadBean"));
    }
}
