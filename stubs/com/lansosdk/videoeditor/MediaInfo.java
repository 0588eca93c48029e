// Stand-in for the LanSong video SDK's MediaInfo (com.lansosdk.videoeditor, not served): reads the
// video's size and length through android.media.MediaMetadataRetriever.
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaInfo {
    private final String path;
    private int width;
    private int height;
    /** Length in seconds. */
    public float aDuration;

    public MediaInfo(String path) {
        this.path = path;
    }

    /** False when the file is missing or holds no video size. */
    public boolean prepare() {
        if (path == null || !new File(path).isFile()) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            aDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return width > 0 && height > 0;
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
