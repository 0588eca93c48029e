package com.jalviza.loader;

import com.jalviza.model.Folder;
import com.jalviza.model.Photo;

import java.util.ArrayList;

/**
 * Receives PhotoLoader results on the main thread: the photo list with what 0, then the folder
 * list with what 1.
 */
public interface LoadCallback {

    void onComplete();

    void onPhotosLoaded(int what, ArrayList<Photo> photos);

    void onFoldersLoaded(int what, ArrayList<Folder> folders);

}
