/*
 * Exercises FtpUtil against an Apache FtpServer that starts before each test on a free loopback
 * port. The server has one user, who may write and whose home is a fresh temporary folder. The
 * first test uses a single FtpUtil instance for login, directory creation, three upload forms,
 * listing, three download forms, delete and logout, in that order, because each later check
 * depends on files the earlier steps left. The second test configures FtpUtil.main only through
 * ftp.* system properties and runs it twice. It expects an upload while the local file exists,
 * then a download back to the same path once that file is gone.
 */
package com.nornerex.phoenix.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against an in-process FTP server on loopback.
 */
public class FtpUtilTest {

    /**
     * A new temporary folder for each test holds the server home and the local files, so one test
     * never sees another's uploads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;

    private int port;

    private File home;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 lets the operating system choose a free port; the socket is closed at
        // once so that the FTP listener can bind that same port number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        home = tmp.newFolder("home");
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        // With clear-text encryption the server compares the stored password directly with what
        // the client sends.
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user create folders and store and delete files; without it the
        // uploads, mkdir and delete below would be refused.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.setUserManager(userManagerFactory.createUserManager());
        // The user is saved only after the manager is installed, because save goes through the
        // factory's getUserManager.
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so stopping it after each test frees the port again.
        server.stop();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void transfersOnOneConnection() throws Exception {
        // A wrong password must make login return false rather than throw.
        assertFalse(new FtpUtil("127.0.0.1", port, "tester", "wrong").login());

        FtpUtil ftp = new FtpUtil("127.0.0.1", port, "tester", "secret");
        assertTrue(ftp.login());
        // Both levels are created here; the listings below expect sub to be the only folder under
        // /docs.
        ftp.createDirecroty("/docs/sub");
        File local = tmp.newFile("a.txt");
        Files.write(local.toPath(), bytes("from file"));
        assertTrue(ftp.uploadFile("/docs/a.txt", local));
        assertTrue(ftp.uploadFile("/docs/b.txt", new ByteArrayInputStream(bytes("from stream"))));
        assertTrue(ftp.uploadFile("/docs/c.txt", bytes("old content")));
        // A second upload to c.txt must overwrite it, because the byte download further down
        // expects only the new content.
        assertTrue(ftp.uploadFile("/docs/c.txt", bytes("from bytes")));
        // /none was never created, so this upload must report false.
        assertFalse(ftp.uploadFile("/none/c.txt", bytes("refused")));
        String[] files = ftp.listFileNames("/docs");
        // The names are sorted because the server need not list them in upload order.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"a.txt", "b.txt", "c.txt"}, files);
        // From the same folder, listDirectoryNames must give only folders and listFileNames only
        // files.
        assertArrayEquals(new String[]{"sub"}, ftp.listDirectoryNames("/docs"));

        File copy = new File(tmp.getRoot(), "copy.txt");
        assertTrue(ftp.downloadFile("/docs/a.txt", copy, false));
        assertEquals("from file", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ftp.downloadFile("/docs/b.txt", out, false));
        assertEquals("from stream", out.toString("UTF-8"));
        // The one-argument download returns the file content directly as a byte array.
        assertArrayEquals(bytes("from bytes"), ftp.downloadFile("/docs/c.txt"));

        assertTrue(ftp.deleteFile("/docs/c.txt"));
        // After c.txt is deleted, two files remain and the sub folder is still listed.
        assertEquals(2, ftp.listFileNames("/docs").length);
        assertArrayEquals(new String[]{"sub"}, ftp.listDirectoryNames("/docs"));
        assertTrue(ftp.logout());
    }

    @Test
    public void mainUploadsThenDownloads() throws Exception {
        File local = new File(tmp.getRoot(), "note.txt");
        Files.write(local.toPath(), bytes("note"));
        // These properties are main's only input; it is given an empty argument array.
        System.setProperty("ftp.host", "127.0.0.1");
        System.setProperty("ftp.port", String.valueOf(port));
        System.setProperty("ftp.user", "tester");
        System.setProperty("ftp.password", "secret");
        System.setProperty("ftp.folder", "/share/in");
        System.setProperty("ftp.file", local.getPath());

        // While the local file exists, main uploads it into ftp.folder and creates /share/in on
        // the way; the check reads the result straight from the server home.
        FtpUtil.main(new String[0]);
        assertEquals("note", new String(Files.readAllBytes(new File(home, "share/in/note.txt").toPath()), StandardCharsets.UTF_8));

        // Deleting the local copy turns the second run into a download that restores the file from
        // the server.
        assertTrue(local.delete());
        FtpUtil.main(new String[0]);
        assertEquals("note", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }
}
