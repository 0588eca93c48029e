/*
 * Lists the device's images or videos from the MediaStore as Photo objects, newest first. The two
 * public entry points only choose the content URI and the type code. query builds the column list,
 * runs a single sorted query and drops rows whose file is no longer on disk. It closes the cursor
 * whatever happens.
 */
package com.jalviza.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalviza.model.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the MediaStore's images (type 100) and videos (type 101), newest first by date added.
 * Rows whose file is gone are skipped.
 */
public class MediaQuery {

    public static ArrayList<Photo> queryImages(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 100);
    }

    public static ArrayList<Photo> queryVideos(Context context) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 101);
    }

    private static ArrayList<Photo> query(Context context, Uri uri, int type) {
        ArrayList<Photo> photos = new ArrayList<>();
        // The duration column is requested only for type 101, which is also the only branch that
        // reads it.
        String[] projection = type == 101
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // ContentResolver.query can return null, for example when the provider is unavailable, and
        // an empty list is returned in that case.
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                // The index can still list files that were deleted, so each path is checked before
                // its row is used; skipping rows leaves the newest-first order of the rest intact.
                if (!file.exists()) {
                    continue;
                }
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                if (type == 101) {
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    photos.add(new Photo(file, type, mimeType, dateAdded, duration));
                } else {
                    photos.add(new Photo(file, type, mimeType, dateAdded));
                }
            }
        } finally {
            // Closed in finally so that a throwing column lookup does not leak the cursor.
            cursor.close();
        }
        return photos;
    }
}
