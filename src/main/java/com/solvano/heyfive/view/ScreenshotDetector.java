/*
 * Process-wide singleton that watches the external images store and forwards detected screenshot
 * paths to one listener. register creates a ScreenshotObserver that posts WHAT_SCREENSHOT messages
 * carrying the path to this class's handler, which calls the listener; unregister detaches the
 * observer and clears the listener.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

public class ScreenshotDetector {

    public interface ScreenshotListener {
        void onScreenshot(String path);
    }

    public static int WHAT_SCREENSHOT = 2;

    private static volatile ScreenshotDetector instance;
    private ScreenshotObserver observer = null;
    /**
     * Built with no looper argument, so it runs on the looper of the thread whose getInstance call
     * created the instance; msg.what is not checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = (String) msg.obj;
            // Messages still queued after unregister are dropped, because the listener is then
            // null.
            if (listener != null)
                listener.onScreenshot(path);
        }
    };
    private ScreenshotListener listener;

    private ScreenshotDetector() {
    }

    public static ScreenshotDetector getInstance() {
        if (instance == null) {
            synchronized (ScreenshotDetector.class) {
                if (instance == null) {
                    instance = new ScreenshotDetector();
                }
            }
        }
        return instance;
    }

    public void register(Context context, ScreenshotListener l) {
        observer = new ScreenshotObserver(context, handler);
        listener = l;
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void unregister(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            listener = null;
        }
    }

}
