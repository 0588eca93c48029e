/*
 * Passes photo lists between screens through static weak references, so the cache never keeps a
 * list alive on its own. A getter returns a new empty list when nothing was set or after clear. It
 * returns null when a list that was set has since been garbage collected, so the caller of a
 * setter must hold its own reference for the data to survive.
 */
package com.jalviza.util;

import com.jalviza.model.Photo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DataCache {

    private static WeakReference<ArrayList<Photo>> photos;
    private static WeakReference<ArrayList<Photo>> cachedPhotos;

    public static void setCachedPhotos(ArrayList<Photo> cachedPhotos) {
        DataCache.cachedPhotos = new WeakReference<>(cachedPhotos);
    }

    public static void setPhotos(ArrayList<Photo> photos) {
        DataCache.photos = new WeakReference<>(photos);
    }

    public static ArrayList<Photo> getPhotos() {
        if (photos != null) {
            return photos.get();
        }
        return new ArrayList<>();
    }

    public static void clear() {
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (cachedPhotos != null) {
            cachedPhotos.clear();
            cachedPhotos = null;
        }
    }

    public static ArrayList<Photo> getCachedPhotos() {
        if (cachedPhotos != null) {
            return cachedPhotos.get();
        }
        return new ArrayList<>();
    }
}
