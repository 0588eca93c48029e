// Stand-in for the LanSong video SDK's VideoEditor (com.lansosdk.videoeditor, not served; no native
// code): a cut names a window of the source (nothing is written), frames come from MediaMetadataRetriever
// as JPEGs, and a JPEG sequence is written out as an animated GIF89a.
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class VideoEditor {
    private static final int MAX_FRAMES = 60;
    private volatile boolean cancelled;
    private onVideoEditorProgressListener listener;
    private final Map<String, float[]> cuts = new HashMap<>();
    private final Map<String, String> cutSources = new HashMap<>();

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        this.listener = listener;
    }

    /** Stops the step that is running; the next step runs normally. */
    public void cancel() {
        cancelled = true;
    }

    /** Progress is told on the main thread, as the SDK's own event handler does: listeners update views. */
    private void done() {
        final onVideoEditorProgressListener l = listener;
        if (l != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> l.onProgress(this, 100));
    }

    /** The cut's path, never written: extractions from it read the source from startS for durationS seconds. */
    public String executeCutVideoExact(String srcPath, float startS, float durationS) {
        cancelled = false;
        if (srcPath == null || !new File(srcPath).isFile()) return "";
        String dst = LanSongFileUtil.getCreateFileDir("") + "/" + System.nanoTime() + ".mp4";
        cuts.put(dst, new float[]{startS, durationS});
        cutSources.put(dst, srcPath);
        done();
        return dst;
    }

    /** Writes ceil(length * fps) frames of w x h (at most 60) as printf(pattern, 1..n). */
    public boolean executeExtractFrame(String srcPath, float fps, int w, int h, String pattern) {
        cancelled = false;
        float[] window = cuts.get(srcPath);
        if (window != null) srcPath = cutSources.get(srcPath);
        MediaInfo info = new MediaInfo(srcPath);
        if (!info.prepare()) return false;
        float start = window == null ? 0 : window[0];
        float length = window == null ? info.aDuration : Math.min(window[1], info.aDuration - start);
        int count = Math.min(MAX_FRAMES, (int) Math.ceil(length * fps));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);
            for (int i = 1; i <= count; i++) {
                if (cancelled) return false;
                long us = (long) ((start + (i - 1) / fps) * 1000000);
                Bitmap frame = retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST);
                Bitmap out = frame == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        : Bitmap.createScaledBitmap(frame, w, h, true);
                try (OutputStream os = new FileOutputStream(String.format(pattern, i))) {
                    out.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        done();
        return count > 0;
    }

    /** Encodes printf(pattern, 1), printf(pattern, 2)... into a looping GIF; "" on failure. */
    public String executeConvertBmpToGif(String pattern, float fps) {
        cancelled = false;
        String dst = LanSongFileUtil.getCreateFileDir("") + "/" + System.nanoTime() + ".gif";
        int delay = Math.round(100 / fps);
        try (OutputStream os = new FileOutputStream(dst)) {
            int width = 0;
            int height = 0;
            for (int i = 1; new File(String.format(pattern, i)).isFile(); i++) {
                if (cancelled) return "";
                Bitmap frame = BitmapFactory.decodeFile(String.format(pattern, i));
                if (i == 1) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    writeHeader(os, width, height);
                }
                writeFrame(os, Bitmap.createScaledBitmap(frame, width, height, true), delay);
            }
            if (width == 0) return "";
            os.write(0x3B);
        } catch (IOException | RuntimeException e) {
            return "";
        }
        done();
        return dst;
    }

    private static void writeShort(OutputStream os, int v) throws IOException {
        os.write(v & 0xFF);
        os.write((v >> 8) & 0xFF);
    }

    /** Header, a fixed 128-colour table (2 bits red, 3 green, 2 blue) and the loop extension. */
    private static void writeHeader(OutputStream os, int w, int h) throws IOException {
        os.write("GIF89a".getBytes("US-ASCII"));
        writeShort(os, w);
        writeShort(os, h);
        os.write(new byte[]{(byte) 0xF6, 0, 0});
        for (int c = 0; c < 128; c++) {
            os.write(((c >> 5) & 3) * 85);
            os.write(((c >> 2) & 7) * 255 / 7);
            os.write((c & 3) * 85);
        }
        os.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        os.write("NETSCAPE2.0".getBytes("US-ASCII"));
        os.write(new byte[]{3, 1, 0, 0, 0});
    }

    /** One frame as 8-bit LZW codes of literal pixels, with a clear code every 100 pixels. */
    private static void writeFrame(OutputStream os, Bitmap frame, int delay) throws IOException {
        int w = frame.getWidth();
        int h = frame.getHeight();
        os.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(os, delay);
        os.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});
        writeShort(os, w);
        writeShort(os, h);
        os.write(new byte[]{0, 7});
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        for (int i = 0; i < pixels.length; i++) {
            if (i % 100 == 0) codes.write(128);
            int p = pixels[i];
            codes.write(((p >> 22) & 3) << 5 | ((p >> 13) & 7) << 2 | ((p >> 6) & 3));
        }
        codes.write(129);
        byte[] data = codes.toByteArray();
        for (int off = 0; off < data.length; off += 255) {
            int len = Math.min(255, data.length - off);
            os.write(len);
            os.write(data, off, len);
        }
        os.write(0);
    }
}
