package com.jalviza.loader;

import com.jalviza.model.Photo;

import java.util.ArrayList;

/**
 * Receives PhotoListLoader's result: onEmpty when there are no photos, otherwise all photos and
 * the pre-selected ones.
 */
public interface ScanCallback {
  void onEmpty();

  void onDataReady(ArrayList<Photo> allPhotos, ArrayList<Photo> preSelected);
}
