/*
 * Rebuilds the selection state from DataCache. It takes the cached photo list and copies the
 * pre-selected photos into a list of its own. It then reports through ScanCallback: onEmpty when
 * the photo list is null or empty, otherwise onDataReady with both lists.
 */
package com.jalviza.loader;

import com.jalviza.model.Photo;
import com.jalviza.util.DataCache;

import java.util.ArrayList;

public class PhotoListLoader {

  private ArrayList<Photo> photos;
  private ArrayList<Photo> cachedPhotos;

  public ArrayList<Photo> getCachedPhotos() {
    return cachedPhotos;
  }

  public ArrayList<Photo> getPhotos() {
    return photos;
  }

  public void loadPhotos(ScanCallback callback) {
    photos = DataCache.getPhotos();
    ArrayList<Photo> cachedPhotos = DataCache.getCachedPhotos();
    this.cachedPhotos = new ArrayList<>();
    this.cachedPhotos.clear();
    this.cachedPhotos.addAll(cachedPhotos);
    if (photos == null || photos.size() == 0) {
      callback.onEmpty();
    } else {
      callback.onDataReady(photos, this.cachedPhotos);
    }
  }
}
