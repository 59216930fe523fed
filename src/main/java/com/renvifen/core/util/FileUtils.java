/*
 * Copies a raw Android resource into the app's files directory and builds absolute paths there.
 * copyRawResourceToFilesDir streams the resource in 8 KB chunks and returns the destination path
 * on success, or an empty string when the file cannot be opened or a read or write fails.
 * getFilesDirUrl joins the files-directory path and the given name with the platform separator.
 */
package com.renvifen.core.util;

import com.renvifen.core.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String copyRawResourceToFilesDir(int resourceId, String destinationFilename) {
        // copy resource from raw folder into files directory for use by universal image loader
        final InputStream inputStream = Application.getContext().getResources().openRawResource(resourceId);
        String outputUrl = getFilesDirUrl(destinationFilename);
        File destinationFile = new File(outputUrl);
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream without append truncates any existing file, so a repeat call
            // overwrites the earlier copy.
            outputStream = new FileOutputStream(destinationFile);
        } catch (FileNotFoundException e1) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            return "";
        }
        try {
            byte[] buffer = new byte[8192];

            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // An empty string signals failure, but the partly written file is left in place.
            outputUrl = "";
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
            }
        }
        return outputUrl;
    }

    public static String getFilesDirUrl(String destinationFilename) {
        return Application.getContext().getFilesDir().getAbsolutePath() + File.separator + destinationFilename;
    }
}
