package com.cydero.io;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file, or the folder with everything in it. A missing file is left alone.
     *
     * @throws IOException if something at that path could not be deleted
     */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
