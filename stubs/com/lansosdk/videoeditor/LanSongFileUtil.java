// Stand-in for the LanSong video SDK's file helper (com.lansosdk.videoeditor, not served):
// working directories under java.io.tmpdir, copy and recursive delete.
package com.lansosdk.videoeditor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LanSongFileUtil {
    public static final String ROOT_DIR = System.getProperty("java.io.tmpdir") + "/lansongBox";
    public static String DEFAULT_DIR = ROOT_DIR;

    public static void setFileDir(String dir) {
        DEFAULT_DIR = dir;
    }

    /** Creates DEFAULT_DIR + sub (with its parents) and returns its path. */
    public static String getCreateFileDir(String sub) {
        File dir = new File(DEFAULT_DIR + sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || !new File(src).isFile()) return false;
        try {
            new File(dst).getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
        dir.delete();
    }
}
