package com.nornerex.phoenix.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    /**
     * Also used as a regex in replaceFirst, where these characters have no special meaning.
     */
    private static final String FILE_REGEX = "file:/"; // 正则表达式

    private FileUtils () { }

    private static final Logger LOGGER  = LoggerFactory.getLogger(FileUtils.class);

    private final static String ENCODING                                   = "utf-8";

    public static String getDispatchServletName(String moduleName) {

        // Example: moduleName "order" gives "_order_DispatcherServlet".
        return "_" + moduleName + "_DispatcherServlet";
    }

    public static String getUserDir() {

        return System.getProperty("user.dir");
    }

    /**
     *
     * @param clazz classs
     * @param path relative path
     * @return real absolute path according to the class classloader
     */
    public static String getRealPath(Class clazz, String path) {

        String newPath = path;
        // 如果为空，则获取当前工程所在目录
        if (StringUtils.isBlank(newPath)) {

            // A blank path resolves to the classloader root.
            newPath = ".";

        }

        // getResource returns null for an absent resource, which gives a null path.
        URL resource = clazz.getClassLoader().getResource(newPath);
        if (resource == null) {
            return null;
        }
        String realPath = getFormatFilePath(resource.getPath());

        // 如果为WIN操作系统、删除头部斜线
        if (isWindows() && realPath.length() > 0 && realPath.startsWith("/")) {
            // Windows URL paths look like /C:/dir; dropping the slash gives C:/dir.
            realPath = realPath.substring(1);
        }

        try {
            // URL paths percent-encode characters, e.g. %20 becomes a space; a literal + is kept
            // by escaping it first, as URLDecoder would turn it into a space.
            realPath = URLDecoder.decode(realPath.replace("+", "%2B"), ENCODING);
        } catch (UnsupportedEncodingException e) {

            LOGGER.error("path: {} , un-support encode UTF-8, {}", realPath, e);

        }

        return realPath;

    }

    public static String getRealPath() {

        // Same steps as getRealPath(Class, String) with path "." and this class's loader.
        URL resource = FileUtils.class.getClassLoader().getResource(".");
        if (resource == null) {
            return null;
        }
        String realPath = getFormatFilePath(resource.getPath());

        // 如果为WIN操作系统、删除头部斜线
        if (isWindows() && realPath.length() > 0 && realPath.startsWith("/")) {
            realPath = realPath.substring(1);
        }

        try {
            realPath = URLDecoder.decode(realPath.replace("+", "%2B"), ENCODING);
        } catch (UnsupportedEncodingException e) {

            LOGGER.error("path: {} , un-support encode UTF-8, {}", realPath, e);

        }

        return realPath;

    }


    /**
     * get all classloader paths
     *
     * @param clazz class whose classloader is queried
     * @return paths
     */
    public static List<String> getRealPaths(Class clazz) {

        List<String> realPathList = new ArrayList<>();
        Enumeration<URL> enumerations;

        try {
            enumerations = clazz.getClassLoader().getResources("");
        } catch (IOException e) {

            LOGGER.error("get real path error {}", e);
            return realPathList;
        }

        if (enumerations == null) {
            LOGGER.error("enumerations is null.");
            return realPathList;
        }

        while (enumerations.hasMoreElements()) {
            URL url = enumerations.nextElement();

            // url.toString keeps the file: scheme, so the prefix is stripped here.
            String theUrl = getFormatFilePathWithoutPrefix(url.toString());

            // 如果为WIN操作系统、删除头部斜线
            if (isWindows() && theUrl.length() > 0 && theUrl.startsWith("/")) {
                theUrl = theUrl.substring(1);
            }

            try {
                theUrl = URLDecoder.decode(theUrl.replace("+", "%2B"), ENCODING);
            } catch (UnsupportedEncodingException e) {

                LOGGER.error("theUrl un-support encoding utf-8. {}", e);

            }
            realPathList.add(theUrl);

        }

        return realPathList;
    }

    /**
     * format the filepath
     * @param path
     * @return the fromated filepath
     */
    public static String getFormatFilePath(String path) {
        String fileFlag = "file"+"://";
        String newPath = path.replaceAll("\\\\", "/");
        newPath = newPath.replaceAll("//", "/");
        if (newPath.startsWith(FILE_REGEX)&& !newPath.startsWith(fileFlag)) {
            newPath = fileFlag+newPath.substring(FILE_REGEX.length());
        }
        return newPath;
    }

    /**
     * @param path
     * @return the formated file path without prefix "file:/"
     */
    public static String getFormatFilePathWithoutPrefix(String path) {
        String formatPath = getFormatFilePath(path);
        if ("".equals(formatPath)) {
            return "";
        }
        if (formatPath.startsWith(FILE_REGEX)) {
            formatPath = formatPath.replaceFirst(FILE_REGEX, "");
        }
        return formatPath;
    }

    /**
     * @param longString
     * @param shortString
     * @return
     * @description get the part of longString before the last occurrence of shortString
     */
    public static String getPreString(String longString, String shortString) {
        int i = 0;

        try {
            // A null argument throws here; it is caught and longString is returned unchanged.
            i = longString.indexOf(shortString);
        } catch (Exception e) {
            LOGGER.warn("{}", e);
            return longString;
        }

        if (i > -1) {
            try {
                // Cuts at the last occurrence: "a/b/c.txt" with "/" gives "a/b".
                return longString.substring(0,
                        longString.lastIndexOf(shortString));
            } catch (Exception e) {
                LOGGER.warn("{}", e);
                return longString;
            }
        }

        return longString;
    }

    /**
     * exists file or not
     *
     * @param filePath filePath
     * @return flag
     */
    public static boolean isExists(String filePath) {

        String formatFilePath = getFormatFilePathWithoutPrefix(filePath);

        if (StringUtils.isBlank(formatFilePath)) {

            return false;

        }

        File file = new File(formatFilePath);

        return file.exists();
    }

    /**
     * file or not
     *
     * @param filePath filePath
     * @return true or not
     */
    public static boolean isFile(String filePath) {

        String formatFilePath = getFormatFilePathWithoutPrefix(filePath);

        if (StringUtils.isBlank(formatFilePath)) {

            return false;

        }

        File file = new File(formatFilePath);

        return isExists(formatFilePath) && file.isFile();
    }

    /**
     * dir or not
     *
     * @param dirPath dirPath
     * @return result
     */
    public static boolean isDir(String dirPath) {

        String formatDirPath = getFormatFilePathWithoutPrefix(dirPath);

        if (StringUtils.isBlank(formatDirPath)) {

            return false;

        }

        File file = new File(formatDirPath);

        return isExists(formatDirPath) && file.isDirectory();
    }

    /**
     * create dir dirName
     *
     * @param dirName dirName
     * @return create result
     */
    public static boolean createDir(String dirName) {
        String formatDirName = getFormatFilePath(dirName);
        boolean dirflag = isDir(formatDirName);
        if (!dirflag) {
            File dir = new File(formatDirName);
            return dir.mkdirs();
        }
        // False both when the directory already exists and when mkdirs fails.
        return false;
    }

    /**
     * create file filePath
     *
     * @param filePath fileName
     * @return create result
     */
    public static boolean createFile(String filePath) {
        String formatfilePath = getFormatFilePath(filePath);
        if (isExists(formatfilePath)) {
            // An existing path counts as success, even a directory.
            return true;
        }
        String newFilePath = getPreString(formatfilePath, "/");
        // a path without "/" has no parent directory to create
        if (!newFilePath.equals(formatfilePath) && !isExists(newFilePath)) {
            File directory = new File(newFilePath);
            // The mkdirs result is ignored; a missing parent shows up as an IOException from
            // createNewFile, which is logged and returns false.
            directory.mkdirs();
        }
        File newFile = new File(formatfilePath);
        try {
            return newFile.createNewFile();
        } catch (IOException e) {
            LOGGER.error("", e);
            return false;
        }
    }

    /**
     * make inputStream to destFile
     * @param inputStream inputStream
     * @param destFile destFile
     * @throws IOException IOException
     */
    public static void inputStreamToFile(InputStream inputStream, String destFile) throws IOException {

        String formatDestFile = getFormatFilePath(destFile);

        if (!isFile(formatDestFile)) {

            createFile(formatDestFile);

        }

        // FileOutputStream replaces any existing content of the file.
        try (FileOutputStream fileOutputStream = new FileOutputStream(formatDestFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {

            byte[] buffer = new byte[5 * 1024];

            int byteRead;

            while ((byteRead = inputStream.read(buffer)) != -1) {

                bufferedOutputStream.write(buffer, 0, byteRead);

            }

            bufferedOutputStream.flush();

        } catch (IOException e) {

            // Read and write failures are logged and rethrown, so the caller knows the file is
            // incomplete.
            LOGGER.error("", e);
            throw e;

        } finally{

            // The caller's stream is always closed here, so it must not be reused.
            if (inputStream != null) {

                inputStream.close();

            }

        }


    }

    public static Properties loadProperties(InputStream inputStream) throws IOException {

        Properties properties = new Properties();

        properties.load(inputStream);

        // The caller's stream is closed after a successful load.
        inputStream.close();

        return properties;

    }

    /**
     * get the property from properties
     * @param properties properties
     * @param key key
     * @return the property value
     */
    public static String getPropertyValue(Properties properties, String key) {

        // A missing key yields "" rather than null; values are trimmed.
        return getString(properties.getProperty(key));
    }

    /**
     * make str to string
     *
     * @param str str
     * @return trimed str
     */
    public static String getString(Object str) {

        if (str == null) {

            return "";

        }

        return str.toString().trim();

    }

    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        // Case-sensitive prefix match, so values like "Windows 10" qualify.
        return osName.startsWith("Windows");
    }

}
