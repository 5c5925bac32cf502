/*
 * Runs Jetty on a free port with ApplicationCoreWebListener registered, so the modules start along
 * with the servlet context. It then checks that the web module answers a real HTTP request and
 * that its context is a web one.
 */
package com.nornerex.phoenix.boot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornerex.phoenix.boot.web.HelloController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class WebStartTest {

    @Test
    public void webModuleAnswersInJetty() throws Exception {
        Server server = new Server(0);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addEventListener(new ApplicationCoreWebListener());
        server.setHandler(handler);
        server.start();
        try {
            // The real port is known only after start, because port 0 lets the system pick one.
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/web/hello").openStream()) {
                // \A makes the scanner read the whole body as one token.
                assertEquals("hello web", new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            }
            ApplicationContext web = ApplicationContextFactory.getInstance().getContext("web");
            assertTrue(web instanceof WebApplicationContext);
            web.getBean(HelloController.class);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
