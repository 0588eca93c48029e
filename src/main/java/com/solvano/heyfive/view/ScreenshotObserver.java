/*
 * Content observer that, on each change in the images store, looks up the newest image under the
 * changed URI and decides whether it is a fresh screenshot. The handler passed in both dispatches
 * onChange and receives a WHAT_SCREENSHOT message whose obj is the image's file path.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.blankj.utilcode.util.LogUtils;

import java.lang.ref.WeakReference;

public class ScreenshotObserver extends ContentObserver {

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };
    /**
     * Newest first, so moveToFirst lands on the most recently added image.
     */
    private static final String DEFAULT_SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
    private static final String EXTERNAL_CONTENT_URI_MATCHER =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    /**
     * Held weakly; if the context has been collected, get() returns null and the query throws,
     * which the catch below logs.
     */
    private WeakReference<Context> contextRef;
    private Handler handler;

    public ScreenshotObserver(Context context, Handler handler) {
        super(handler);
        contextRef = new WeakReference<>(context);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtils.d(new Object[]{"RxScreenshotDetector", "onChange: " + selfChange + ", " + uri.toString()});
        Cursor cursor = null;
        try {
            cursor = contextRef.get().getContentResolver()
                    .query(uri, PROJECTION, null, null, DEFAULT_SORT_ORDER);

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                // DATE_ADDED is in seconds, so the clock is converted to match.
                long currentTime = System.currentTimeMillis() / 1000;
                LogUtils.d(new Object[]{"RxScreenshotDetector", "path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime});
                //判断路径是否包含screenshot，且图片添加的时间距现在不超过10秒
                boolean screenShot = false;

                // Matches case-insensitively and allows skew either way: with currentTime 1000, a
                // dateAdded of 992 or 1008 passes and 989 fails.
                if (path.toLowerCase().contains("screenshot") && Math.abs(currentTime - dateAdded) <= 10)
                    screenShot = true;
                if (screenShot) {
                    handler.obtainMessage(ScreenshotDetector.WHAT_SCREENSHOT, path).sendToTarget();
                }
            }
        } catch (Exception e) {
            LogUtils.d(new Object[]{"RxScreenshotDetector", "open cursor fail"});
        } finally {
            // Closed on every path, including after a failed query.
            if (cursor != null) cursor.close();
        }
        super.onChange(selfChange, uri);
    }
}
