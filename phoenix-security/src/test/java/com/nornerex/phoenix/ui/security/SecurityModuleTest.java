/*
 * Starts the security module in an embedded Jetty server through ApplicationCoreWebListener and
 * drives its /security endpoints over HTTP. A servlet at /cas calls CASValidateCallback directly.
 * A shared CookieManager carries cookies between calls the way a browser would, and the store is
 * emptied before each test, so a test is logged in only after it calls login. The server and the
 * SSOConfig and LoginService singletons last for the whole class, so tests that change their
 * properties or data restore them in finally blocks.
 */
package com.nornerex.phoenix.ui.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornerex.core.service.LoginService;
import com.nornerex.phoenix.boot.core.ApplicationContextFactory;
import com.nornerex.phoenix.boot.core.ApplicationCoreWebListener;
import com.nornerex.phoenix.security.SSOConfig;
import com.nornerex.phoenix.security.context.user.UserDetails;
import com.nornerex.phoenix.security.context.user.UserDetailsService;
import com.nornerex.phoenix.security.exception.SSOException;
import com.nornerex.phoenix.security.service.URLService;
import com.nornerex.phoenix.ui.security.cas.CASValidateCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/**
 * The security module as ApplicationCoreWebListener starts it in Jetty, with the stand-ins of
 * stubs/; /cas plays the CAS filter that calls CASValidateCallback.
 */
public class SecurityModuleTest {

    /**
     * A class rule keeps this folder alive as long as the server, which finds it through the
     * file.manager.folder property.
     */
    @ClassRule
    public static TemporaryFolder files = new TemporaryFolder();

    /**
     * A null store gives an in-memory store, and ACCEPT_ALL keeps every cookie the server sets.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * These four bytes are written as company C02's logo; companyLogo expects exactly them back
     * after logging in to C02.
     */
    private static final byte[] LOGO = {1, 2, 3, 4};

    private static Server server;

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // The file name goes with org id C02, which companyLogo logs in to.
        Files.write(new File(files.getRoot(), "c02-logo.png").toPath(), LOGO);
        // The property is set before the server starts, so it is in place before the first
        // request.
        System.setProperty("file.manager.folder", files.getRoot().getPath());
        // As the JVM-wide default, COOKIES stores and sends the cookies of every HttpURLConnection
        // in this test.
        CookieHandler.setDefault(COOKIES);
        // Port 0 lets Jetty pick a free port, which is read back once the server has started.
        server = new Server(0);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // The listener starts the module's Spring context; context() later fetches that context by
        // the name security.
        handler.addEventListener(new ApplicationCoreWebListener());
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                // The assertion's principal is the user query parameter; the callback can still
                // read the request's other parameters, such as language.
                new CASValidateCallback().onSuccessfulValidation(request, response, new AssertionImpl(request.getParameter("user")));
            }
        }), "/cas");
        server.setHandler(handler);
        server.start();
        // The port is read only after start, because the connector has no real port until it is
        // bound.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void logout() {
        // Emptying the store logs the client out, so no test inherits the previous test's login.
        COOKIES.getCookieStore().removeAll();
    }

    private static byte[] bytes(String path) throws IOException {
        // openStream throws IOException on an error status, so callers only ever receive bodies of
        // successful responses.
        try (InputStream in = new URL(base + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, so a body of any length is
            // collected whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String get(String path) throws IOException {
        // Adds the /security/ prefix so that tests name only the endpoint, and decodes the body as
        // UTF-8.
        return new String(bytes("/security/" + path), StandardCharsets.UTF_8);
    }

    private static JSONObject json(String path) throws IOException {
        return JSON.parseObject(get(path));
    }

    /**
     * Returns the first stored cookie with that name, or null when none is stored.
     */
    private static String cookie(String name) {
        for (HttpCookie cookie : COOKIES.getCookieStore().getCookies()) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * changeCompany both logs in and selects the org; the new session uid comes back in data._sna,
     * and the org name is sent as "Org" plus the id, e.g. OrgC01.
     */
    private static String login(String orgId) throws IOException {
        return json("changeCompany?orgId=" + orgId + "&companyName=Org" + orgId).getJSONObject("data").getString("_sna");
    }

    private static ApplicationContext context() {
        return ApplicationContextFactory.getInstance().getContext("security");
    }

    @Test
    public void changeCompanyLogsIn() throws Exception {
        // An unknown org id must give success false.
        assertFalse(json("changeCompany?orgId=X9").getBooleanValue("success"));
        String uid = login("C01");
        // A successful login sets the same uid in both the _sna and PHX_SSO cookies.
        assertEquals(uid, cookie("_sna"));
        assertEquals(uid, cookie("PHX_SSO"));
        JSONObject user = json("userinfo");
        assertEquals("admin", user.getString("username"));
        assertEquals("C01", user.getString("orgId"));
        assertEquals("OrgC01", user.getString("orgName"));
        // userinfo must report the token uid matching the cookie, showing that the request's user
        // was loaded from PHX_SSO.
        assertEquals(uid, user.getJSONObject("token").getString("uid"));
    }

    @Test
    public void menuAndModulePaths() throws Exception {
        login("C01");
        assertTrue(get("menupath").contains("\"id\":\"home\""));
        // With no sso.* settings, the menu holds a home entry and only the security module path is
        // listed.
        assertEquals("{\"security\":\"/security\"}", get("modulepaths").trim());
        // With sso.home.menu set to DB_APP and sso.home.modulePaths set to config, the test
        // expects menu m1 and an extra public path.
        SSOConfig.getInstance().getSsoProperties().setProperty("sso.home.menu", "DB_APP");
        SSOConfig.getInstance().getSsoProperties().setProperty("sso.home.modulePaths", "config");
        try {
            assertTrue(get("menupath").contains("\"id\":\"m1\""));
            assertEquals("{\"security\":\"/security\",\"public\":\"/security/public\"}", get("modulepaths"));
        } finally {
            // clear removes every SSO property, not only the two set here, which restores the
            // empty state the other tests assume.
            SSOConfig.getInstance().getSsoProperties().clear();
        }
    }

    @Test
    public void systemInfoFromServiceOrFactory() throws Exception {
        assertEquals("Platform", JSON.parseArray(get("systeminfo")).getJSONObject(0).getString("name"));
        LoginService loginService = context().getBean(LoginService.class);
        // Removing systemInfo from the directory changes the reported name from Platform to
        // Application; the finally block puts the removed value back.
        String systemInfo = loginService.getDirectory().remove("systemInfo");
        try {
            assertEquals("Application", JSON.parseArray(get("systeminfo")).getJSONObject(0).getString("name"));
        } finally {
            loginService.getDirectory().put("systemInfo", systemInfo);
        }
    }

    @Test
    public void menuButtonsAndAuthCode() throws Exception {
        login("C01");
        assertTrue(get("loadMenu").contains("\"id\":\"m1\""));
        // By default the response says buttons are not controlled; with DB_APP set, two buttons
        // come back.
        assertTrue(json("loadButton").getBooleanValue("isNotControlButtonAuthority"));
        SSOConfig.getInstance().getSsoProperties().setProperty("sso.home.menu", "DB_APP");
        try {
            assertEquals(2, json("loadButton").getJSONArray("buttons").size());
        } finally {
            SSOConfig.getInstance().getSsoProperties().clear();
        }
        // enableAuthCode answers with the plain text N rather than JSON.
        assertEquals("N", get("enableAuthCode"));
    }

    @Test
    public void updatePassword() throws Exception {
        login("C01");
        // A wrong old password fails. The next call sets a new password and the one after restores
        // the original, so later logins in other tests still work.
        assertFalse(json("updatePassword?passwordOld=bad&passwordNew=x").getBooleanValue("success"));
        assertTrue(json("updatePassword?passwordOld=123456&passwordNew=654321").getBooleanValue("success"));
        assertTrue(json("updatePassword?passwordOld=654321&passwordNew=123456").getBooleanValue("success"));
    }

    @Test
    public void listsAndChangesReplaceTheLogin() throws Exception {
        String uid = login("C01");
        assertEquals(2, json("getCompanyList").getJSONArray("data").size());
        assertEquals("P01", json("getProjectList").getJSONArray("data").getJSONObject(0).getString("ebpjId"));
        assertEquals("S01", json("getSationList").getJSONArray("data").getJSONObject(0).getString("stationId"));

        // Each change issues a new uid, and the test expects it to differ from the login uid and
        // to replace the PHX_SSO cookie; the station change's uid likewise replaces _sna.
        String project = json("changeProject?ebpjId=P01&projectName=Harbour&whCode=W01&whName=East").getJSONObject("data").getString("_sna");
        assertNotEquals(uid, project);
        assertEquals(project, cookie("PHX_SSO"));
        String station = json("changeSation?stationId=S01&stationCode=ST01&stationName=Main").getJSONObject("data").getString("_sna");
        assertEquals(station, cookie("_sna"));
        JSONObject user = json("userinfo");
        assertEquals("Harbour", user.getString("projectName"));
        assertEquals("W01", user.getString("warehouseCode"));
        assertEquals("ST01", user.getString("stationCode"));
        // The org chosen at the first login must survive both the project and the station change.
        assertEquals("C01", user.getString("orgId"));

        // After emptying the store, the first login's uid is sent by hand; both changes must then
        // fail, because the changes above replaced that login.
        COOKIES.getCookieStore().removeAll();
        for (String change : new String[]{"changeProject?ebpjId=P01", "changeSation?stationId=S01"}) {
            HttpURLConnection stale = (HttpURLConnection) new URL(base + "/security/" + change).openConnection();
            // The header is set directly because the now-empty cookie store would add nothing to
            // the request.
            stale.setRequestProperty("Cookie", "PHX_SSO=" + uid);
            try (InputStream in = stale.getInputStream()) {
                assertFalse(JSON.<JSONObject>parseObject(in, JSONObject.class).getBooleanValue("success"));
            }
        }
    }

    @Test
    public void companyLogo() throws Exception {
        login("C01");
        byte[] defaultLogo;
        // available() is taken as the length of the whole resource, and the read is checked to
        // fill the buffer in one call.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/public/security/deafultlogo.png")) {
            defaultLogo = new byte[in.available()];
            assertEquals(defaultLogo.length, in.read(defaultLogo));
        }
        assertArrayEquals(defaultLogo, bytes("/security/loadCompanyLogo"));
        // C02 has its own logo file in the folder, so those bytes come back instead of the default
        // logo.
        login("C02");
        assertArrayEquals(LOGO, bytes("/security/loadCompanyLogo"));
    }

    @Test
    public void currentUserConfig() throws Exception {
        // Without a login the call still succeeds, but with null data.
        JSONObject anonymous = json("getCurrentUserConfig");
        assertTrue(anonymous.getBooleanValue("success"));
        assertNull(anonymous.get("data"));
        login("C01");
        assertEquals("blue", json("getCurrentUserConfig").getJSONObject("data").getString("theme"));
    }

    @Test
    public void casCallbackLogsInAndRedirects() throws Exception {
        // The language parameter is a single encoded space, i.e. blank; the test expects userinfo
        // to report zh_CN afterwards.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/cas?user=admin&language=%20").openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be checked.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertEquals(base + "/security/home", connection.getHeaderField("Location"));
        // The CAS callback sets both cookies to the same uid.
        assertEquals(cookie("_sna"), cookie("PHX_SSO"));
        assertEquals("zh_CN", json("userinfo").getString("language"));

        COOKIES.getCookieStore().removeAll();
        connection = (HttpURLConnection) new URL(base + "/cas?user=stranger").openConnection();
        // An unknown user gets status 200 and no login cookie.
        assertEquals(200, connection.getResponseCode());
        assertNull(cookie("_sna"));

        // sso.cas.password is set to the new password and admin's password is changed to match;
        // admin's CAS login must still redirect. The finally block restores both the password and
        // the properties.
        SSOConfig.getInstance().getSsoProperties().setProperty("sso.cas.password", "654321");
        LoginService loginService = context().getBean(LoginService.class);
        assertTrue(loginService.updatePasswordByUserIdAndPw("u1", "123456", "654321").isSuccess());
        try {
            connection = (HttpURLConnection) new URL(base + "/cas?user=admin").openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
        } finally {
            loginService.updatePasswordByUserIdAndPw("u1", "654321", "123456");
            SSOConfig.getInstance().getSsoProperties().clear();
        }
    }

    @Test
    public void userAndUrlServices() throws Exception {
        String uid = login("C01");
        UserDetailsService users = context().getBean(UserDetailsService.class);
        UserDetails user = users.loadUserByUid(uid);
        assertEquals("admin", user.getUsername());
        assertEquals("u1", user.getUserId());
        assertEquals("C01", user.getOrgId());
        // An unknown uid still yields a user, named Unknown, rather than null.
        assertEquals("Unknown", users.loadUserByUid("nobody").getUsername());
        try {
            // Loading by name and password must throw SSOException.
            users.loadUserByUserAndPwd("admin", "123456");
            throw new AssertionError("no SSOException");
        } catch (SSOException expected) {
            // only loading by uid is supported
        }
        URLService urls = context().getBean(URLService.class);
        // For system APP the user's URL list holds only the updatePassword endpoint, and the
        // system-wide filter pattern covers everything under /security/public.
        assertEquals(Collections.singletonList("/security/updatePassword"), urls.loadUrls(uid, "APP"));
        assertEquals(Arrays.asList("/security/public/**"), urls.getSystemDefindFilterUrl());
    }
}
