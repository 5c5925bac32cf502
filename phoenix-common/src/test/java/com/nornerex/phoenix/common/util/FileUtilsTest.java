/*
 * Checks FileUtils inside a temporary folder: creating folders and files together with their
 * parents, writing a stream into a file, and reading a properties file. It also covers finding the
 * classpath root of a class and normalizing path strings.
 */
package com.nornerex.phoenix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsFilesAndFolders() throws Exception {
        String root = tmp.getRoot().getPath();
        assertTrue(FileUtils.createDir(root + "/a/b"));
        // A second createDir call on a folder that already exists must report false.
        assertFalse(FileUtils.createDir(root + "/a/b"));
        assertTrue(FileUtils.isDir(root + "/a/b"));

        String file = root + "/c/d/e.properties";
        // The missing parents c and d must be created along with the file.
        assertTrue(FileUtils.createFile(file));
        assertTrue(FileUtils.isFile(file));
        assertFalse(FileUtils.isDir(file));
        // isFile must also accept the path with a "file:/" prefix in front of it.
        assertTrue(FileUtils.isFile("file:/" + file));

        // Properties loading keeps the trailing space after v, so getPropertyValue must trim it to
        // give "v". For a missing key it must return an empty string rather than null.
        FileUtils.inputStreamToFile(new ByteArrayInputStream(" k = v \n".getBytes(StandardCharsets.UTF_8)), file);
        Properties properties = FileUtils.loadProperties(new FileInputStream(file));
        assertEquals("v", FileUtils.getPropertyValue(properties, "k"));
        assertEquals("", FileUtils.getPropertyValue(properties, "missing"));

        // The folder new does not exist yet, so inputStreamToFile must create it before writing.
        FileUtils.inputStreamToFile(new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), root + "/new/f.txt");
        assertEquals("x", new String(Files.readAllBytes(new File(root, "new/f.txt").toPath()), StandardCharsets.UTF_8));
        try {
            // f.txt is a file, so no folder can be made beneath it and an IOException must reach
            // the caller.
            FileUtils.inputStreamToFile(new ByteArrayInputStream("y".getBytes(StandardCharsets.UTF_8)), root + "/new/f.txt/g.txt");
            fail("no IOException for a file under a file");
        } catch (IOException expected) {
            // the caller learns that nothing was written
        }
    }

    @Test
    public void findsClasspathPaths() {
        // An empty relative path resolves to the classpath root that holds this test's compiled
        // class.
        String root = FileUtils.getRealPath(FileUtilsTest.class, "");
        assertTrue(root, new File(root, "com/nornerex/phoenix/common/util/FileUtilsTest.class").isFile());
        // getRealPaths must include that same root; File objects are compared so that separator
        // differences in the path strings do not matter.
        assertTrue(FileUtils.getRealPaths(FileUtilsTest.class).stream().anyMatch(path -> new File(path).equals(new File(root))));
        // A resource that does not exist gives null.
        assertNull(FileUtils.getRealPath(FileUtilsTest.class, "no/such/file"));
    }

    @Test
    public void formatsPaths() {
        // getPreString keeps the text before the last separator, or the whole string when there is
        // no separator.
        assertEquals("a/b", FileUtils.getPreString("a/b/c.txt", "/"));
        assertEquals("abc", FileUtils.getPreString("abc", "/"));
        assertEquals("file://x/y", FileUtils.getFormatFilePath("file:/x\\y"));
        assertEquals("/x/y", FileUtils.getFormatFilePath("//x//y"));
        assertEquals("/x/y", FileUtils.getFormatFilePathWithoutPrefix("file:/x/y"));
    }
}
