/*
 * Stand-in for the platform's file manager (not available here): loads files from a folder on
 * this machine.
 */
package com.nornerex.core.file.manager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileManager {

    private String folder;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Writes the file of that name in the folder to out.
     */
    public void load(String name, OutputStream out) throws IOException {
        Files.copy(new File(folder, name).toPath(), out);
    }
}
