/*
 * Wraps one Apache Commons Net FTPClient bound to a host, port and credentials, and offers login,
 * logout, directory creation, listing, deletion, upload and download on it. Every method works
 * through that one client, so login must succeed before other calls and logout ends the session.
 * Each transfer first switches to local passive mode and binary type. The stream-based transfers
 * must read the server's end-of-transfer reply with completePendingCommand before the next
 * command. main reads settings from system properties, logs in, enters or creates the target
 * folder, then uploads the local file or downloads it if it is absent.
 */
package com.nornerex.phoenix.file;

import com.nornerex.phoenix.common.util.EmptyUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class FtpUtil {
    private static Logger logger = LoggerFactory.getLogger(FtpUtil.class);

    /*
     * 缓冲区大小
     */
    private static final int BUF_SIZE = 1024 * 20;

    /**
     * The one client shared by every method; it is created once and reconnected by each login.
     */
    private FTPClient ftpclient;
    private String host;
    private int port;
    private String username;
    private String password;

    public FtpUtil(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.ftpclient = new FTPClient();
        // A 20 KiB buffer, since 1024 * 20 = 20480 bytes, applied to the client's transfers.
        this.ftpclient.setBufferSize(BUF_SIZE);
    }

    public FtpUtil(String host, String username, String password) {
        // Falls back to the standard FTP port, 21.
        this(host, FTPClient.DEFAULT_PORT, username, password);
    }

    public boolean login() throws SocketException, IOException {
        // A port of 0 means connect without a port argument, so the client picks its own default.
        if (0 == this.port) {
            this.ftpclient.connect(this.host);
        } else {
            this.ftpclient.connect(this.host, this.port);
        }
        // connect only opens the socket; the greeting's reply code decides whether to log in, e.g.
        // 220 is a 2xx positive completion.
        if (FTPReply.isPositiveCompletion(this.ftpclient.getReplyCode())) {
            try {
                logger.info("FTP:" + host + " port: " + port + " usename: " + username + " 登入中...");
                // On rejected credentials, false is returned and the connection is left open;
                // logout closes it.
                if (!this.ftpclient.login(this.username, this.password)) {
                    return false;
                }
                logger.info("FTP:" + host + " port: " + port + " usename: " + username + " 登录成功.");
                return true;
            } catch (IOException ioe) {
                logger.error(ioe.getMessage());
                // An I/O error during login closes the session before the exception is rethrown.
                this.logout();
                throw ioe;
            }
        } else {
            logger.info("FTP:" + host + " port: " + port + " 连接失败！");
            // A refused greeting disconnects and reports false instead of throwing.
            this.logout();
            return false;
        }
    }

    public boolean logout() throws IOException {
        logger.info("FTP:" + host + " port: " + port + " usename: " + username + " 退出登录中...");
        this.ftpclient.logout();
        logger.info("FTP:" + host + " port: " + port + " usename: " + username + " 退出登录成功.");
        // Disconnects only while the socket is still open.
        if (this.ftpclient.isConnected())
            this.ftpclient.disconnect();
        return true;
    }

    public void createDirecroty(String dirPath) throws IOException {
        // Builds each level from the root in turn: "/a//b/" loses its leading slash, splits into
        // "a", "" and "b", and creates "/a" and then "/a/b".
        String dir = dirPath.startsWith("/") ? dirPath.substring(1, dirPath.length()) : dirPath;
        String path = "";
        String[] dirNames = dir.split("/");
        for (String name : dirNames) {
            if (EmptyUtils.isTrimEmpty(name)) {
                continue;
            }
            path = path + "/" + name;
            // The result of makeDirectory is ignored, so a level that already exists does not stop
            // the walk to deeper levels.
            this.ftpclient.makeDirectory(path);
        }
    }

    public boolean deleteFile(String pathname) throws IOException {
        return this.ftpclient.deleteFile(pathname);
    }

    public String[] listFileNames(String pathname) throws IOException {
        FTPFile[] files = this.listFile(pathname);
        // listFile keeps only regular files, so the isFile filter below passes every entry; when
        // listFile finds nothing, the shared empty array is returned.
        if (EmptyUtils.isNotEmpty(files)) {
            List<String> result = new ArrayList<>(files.length);
            for (FTPFile file : files) {
                if (file.isFile()) {
                    result.add(file.getName());
                }
            }
            return result.toArray(new String[result.size()]);
        } else {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
    }

    public String[] listDirectoryNames(String pathname) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        // Lists the path directly, because listFile would drop directory entries.
        FTPFile[] files = this.ftpclient.listFiles(pathname);
        if (EmptyUtils.isNotEmpty(files)) {
            List<String> result = new ArrayList<>(files.length);
            for (FTPFile file : files) {
                if (file.isDirectory()) {
                    result.add(file.getName());
                }
            }
            return result.toArray(new String[result.size()]);
        } else {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
    }

    public boolean uploadFile(String remoteFile, File localFile) throws IOException {
        // The FileInputStream opened here is closed by the stream overload's finally block.
        return this.uploadFile(remoteFile, new FileInputStream(localFile));
    }

    public boolean uploadFile(String remoteFile, InputStream localFileIs) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        this.ftpclient.setFileType(FTPClient.BINARY_FILE_TYPE);
        try {
            // An existing remote file is replaced, and the input stream is closed whether the
            // transfer succeeds or throws.
            return this.ftpclient.storeFile(remoteFile, localFileIs);
        } finally {
            if (null != localFileIs) {
                localFileIs.close();
            }
        }
    }

    public boolean uploadFile(String remoteFile, byte[] localFileBytes) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        this.ftpclient.setFileType(FTPClient.BINARY_FILE_TYPE);
        // 覆盖已有文件；服务器拒绝传输时没有数据流
        OutputStream remote = this.ftpclient.storeFileStream(remoteFile);
        if (null == remote) {
            return false;
        }
        OutputStream fos = new BufferedOutputStream(remote, BUF_SIZE);
        try {
            fos.write(localFileBytes, 0, localFileBytes.length);
            fos.flush();
        } finally {
            // Closing the data stream signals end of file to the server and must come before
            // completePendingCommand.
            fos.close();
        }
        // 读取传输结束的应答，连接才能继续使用
        return this.ftpclient.completePendingCommand();
    }

    public boolean downloadFile(String remoteFile, File localFile, boolean append) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        this.ftpclient.setFileType(FTPClient.BINARY_FILE_TYPE);
        // With append set to true, bytes are added to the end of an existing local file; false
        // truncates it first.
        OutputStream out = new FileOutputStream(localFile, append);
        boolean result;
        try {
            result = this.ftpclient.retrieveFile(remoteFile, out);
        } finally {
            // The local file is closed even when retrieval throws.
            out.close();
        }
        return result;
    }

    public boolean downloadFile(String remoteFile, OutputStream out, boolean append) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        this.ftpclient.setFileType(FTPClient.BINARY_FILE_TYPE);
        boolean result = this.ftpclient.retrieveFile(remoteFile, out);
        // The caller owns out: it is flushed here but not closed.
        out.flush();
        return result;
    }

    public byte[] downloadFile(String remoteFile) throws IOException {
        FTPFile[] files = listFile(remoteFile);
        // Exactly one regular file must match, so a directory path, or a pattern matching several
        // files, counts as missing.
        if (files == null || files.length != 1) {
            throw new FileNotFoundException(remoteFile + "文件不存在!");
        }
        // The buffer is sized from the listed size, and the int cast limits it to at most
        // Integer.MAX_VALUE bytes.
        byte[] data = new byte[(int) files[0].getSize()];
        this.ftpclient.enterLocalPassiveMode();
        this.ftpclient.setFileType(FTPClient.BINARY_FILE_TYPE);
        InputStream fis = this.ftpclient.retrieveFileStream(remoteFile);
        // 一次read可能读不满，循环读取直到填满或流结束
        int offset = 0;
        int n;
        while (offset < data.length && (n = fis.read(data, offset, data.length - offset)) != -1) {
            offset += n;
        }
        // If the stream ends early, the unread tail of data stays zero-filled.
        fis.close();
        // Reads the end-of-transfer reply so the connection can accept the next command.
        this.ftpclient.completePendingCommand();
        return data;
    }

    /**
     * Filters the listing to regular files, and returns null rather than an empty array when the
     * server lists nothing, which downloadFile(String) checks for.
     */
    private FTPFile[] listFile(String remoteFile) throws IOException {
        this.ftpclient.enterLocalPassiveMode();
        FTPFile[] files = this.ftpclient.listFiles(remoteFile);
        if (EmptyUtils.isNotEmpty(files)) {
            List<FTPFile> result = new ArrayList<>(files.length);
            for (FTPFile file : files) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
            return result.toArray(new FTPFile[result.size()]);
        } else {
            return null;
        }
    }

    /**
     * Gives access to the shared client for commands not wrapped here, such as cwd in main.
     */
    public FTPClient getFtpclient() {
        return this.ftpclient;
    }

    /**
     * Manual run whose host, port, credentials, folder and local file come from system properties,
     * each with a built-in default.
     */
    public static void main(String[] args) {
        String ftpAddress = System.getProperty("ftp.host", "203.0.113.10");
        String ftpPort = System.getProperty("ftp.port", "21");
        String ftpUsername = System.getProperty("ftp.user", "demo_user");
        String ftpPassword = System.getProperty("ftp.password", "<FTP_PASSWORD>");
        String ftpFolder = System.getProperty("ftp.folder", "/home/demo_user/share");
        FtpUtil ftpUtil = new FtpUtil(ftpAddress, Integer.parseInt(ftpPort), ftpUsername, ftpPassword);

        File uploadFile = new File(System.getProperty("ftp.file", "D:/text2.txt"));
        try {
            ftpUtil.login();

            // 250 is the FTP reply for a completed file action; any other reply makes main create
            // the folder and then enter it.
            if (ftpUtil.getFtpclient().cwd(ftpFolder) != 250) {
                ftpUtil.createDirecroty(ftpFolder);
                ftpUtil.getFtpclient().cwd(ftpFolder);
            }

            if (uploadFile.exists()) {
                try {
                    ftpUtil.uploadFile(uploadFile.getName(), uploadFile);
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            } else {
                // When the local file is absent, it is fetched from the remote folder into that
                // path instead.
                ftpUtil.downloadFile(ftpFolder + "/" + uploadFile.getName(), uploadFile, false);
                logger.error(uploadFile.getAbsolutePath() + "not exist!");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (ftpUtil != null) {
                    // Logout runs on every path, including after failures, so the session is
                    // always closed.
                    ftpUtil.logout();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
