/*
 * File helpers: an existence check that tolerates null, creation of parent directories, and a
 * stream copy that reports failure as false instead of throwing.
 */
package com.solvano.base.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Null or empty paths count as missing.
     */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the missing parent directories, so the file can then be written.
     */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        // Only the directories are made; the file itself is not created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Copies src byte for byte over dest. Returns false if either file cannot be read or written.
     */
    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dest, and it fails when the parent directory
            // is missing; prepareFile can create that directory first.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file, and each chunk of up to 8192 bytes is written
            // with its actual length.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure alike, after the return value is settled.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
