/*
 * Queries device media on a computation thread and reports to a LoadCallback on the Android main
 * thread in two steps. The mode chooses images, videos or both; with both, each video is inserted
 * into the image list by date through findInsertIndex. The merged list is copied into photos and
 * signalled as 0. Then groupIntoFolders adds one Folder per parent directory, empty folders are
 * dropped, and 1 is signalled. The list fields are written on the worker thread and read by the
 * observer after each signal.
 */
package com.jalviza.loader;

import android.content.Context;

import com.jalviza.R;
import com.jalviza.model.Folder;
import com.jalviza.model.Photo;
import com.jalviza.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {

  private ArrayList<Photo> photos = new ArrayList<>();

  private ArrayList<Photo> allPhotos = new ArrayList<>();

  private ArrayList<Photo> pictures = new ArrayList<>();

  private ArrayList<Photo> videos = new ArrayList<>();

  private ArrayList<Folder> folders = new ArrayList<>();

  /**
   * Matches by directory name through Folder.equals, which compares the folder's name with the
   * given string. A photo is added to every folder whose name matches; if none match, a new folder
   * is started with it.
   */
  private void groupIntoFolders() {
    for (Photo photo : allPhotos) {
      // Only the parent directory's name is used, so same-named directories at different paths
      // share one folder.
      String fileName = photo.getFile().getParentFile().getName();
      boolean found = false;
      for (Folder folder : folders) {
        if (folder.equals(fileName)) {
          found = true;
          folder.getPhotos().add(photo);
        }
      }

      if (!found) {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        Folder folder = new Folder(fileName, photos);
        folders.add(folder);
      }
    }
  }

  public ArrayList<Photo> getPictures() {
    return pictures;
  }

  public ArrayList<Photo> getPhotos() {
    return photos;
  }

  public void loadPhotos(final Context context, final LoadCallback callback, final int mode) {
    Observable.create(new ObservableOnSubscribe<Integer>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
        // Modes other than the five listed add nothing, and the two signals still follow.
        switch (mode) {
          case 401:
            pictures = MediaQuery.queryImages(context);
            allPhotos.addAll(pictures);
            folders.add(new Folder(context.getString(R.string.string_id_all_picture), pictures));
            break;

          case 402:
            videos = MediaQuery.queryVideos(context);
            allPhotos.addAll(videos);
            folders.add(new Folder(context.getString(R.string.string_id_all_video), videos));
            break;

          case 403:
            pictures = MediaQuery.queryImages(context);
            allPhotos.addAll(pictures);
            folders.add(new Folder(context.getString(R.string.string_id_all_picture), pictures));
            break;

          case 400:
          case 404:
            pictures = MediaQuery.queryImages(context);
            videos = MediaQuery.queryVideos(context);
            allPhotos.addAll(pictures);
            for (int i = 0; i < videos.size(); i++) {
              Photo video = videos.get(i);
              // Each video goes where findInsertIndex places it, which keeps the newest-first
              // order that the search assumes for the image list.
              int index = findInsertIndex(allPhotos, video.getDateAdded(), 0, allPhotos.size());
              allPhotos.add(index, video);
            }

            // The all-files folder holds the allPhotos list itself, and the other two hold
            // pictures and videos, so later additions to those lists show up in the folders.
            folders.add(new Folder(context.getString(R.string.string_id_all_file), allPhotos));
            folders.add(new Folder(context.getString(R.string.string_id_all_picture), pictures));
            folders.add(new Folder(context.getString(R.string.string_id_all_video), videos));
            break;
        }

        // photos is a list separate from allPhotos; it is the one handed to onPhotosLoaded.
        photos.clear();
        photos.addAll(allPhotos);
        // 0: photo list ready
        emitter.onNext(0);

        groupIntoFolders();

        // Empty folders are collected first and removed afterwards, because removing from folders
        // inside the for-each above would throw ConcurrentModificationException.
        ArrayList<Folder> emptyFiles = new ArrayList<>();
        for (Folder folder : folders) {
          if (folder.getPhotos().size() == 0) {
            emptyFiles.add(folder);
          }
        }

        for (Folder emptyFolder : emptyFiles) {
          for (int i = folders.size() - 1; i >= 0; i--) {
            // Compares by identity, because Folder.equals compares a name with its argument, so
            // equals between two Folder objects is false.
            if (folders.get(i) == emptyFolder) {
              folders.remove(i);
            }
          }
        }

        // 1: folder list ready
        emitter.onNext(1);
      }
    })
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
          @Override
          public void onComplete() {
            callback.onComplete();
          }

          @Override
          public void onError(@NonNull Throwable e) {
            e.printStackTrace();
          }

          @Override
          public void onSubscribe(@NonNull io.reactivex.disposables.Disposable disposable) {

          }

          // what 0 delivers the photo list and what 1 the folder list; the callback receives the
          // fields themselves, not copies.
          @Override
          public void onNext(@NonNull Integer what) {
            switch (what) {
              case 0:
                callback.onPhotosLoaded(what, photos);
                break;

              case 1:
                callback.onFoldersLoaded(what, folders);
                break;
            }
          }
        });
  }

  // Binary search for the position that keeps the list ordered by date, newest first.
  private int findInsertIndex(List<Photo> list, long date, int start, int end) {
    // Example with dates [50, 40, 30] and date 35: range (0,3) gives mid 1, which is 40. 35 is
    // smaller, so the search moves to (2,3), where mid 2 is 30. 35 is larger, so it moves to (2,2)
    // and returns 2. An equal date returns that element's index, which puts the new item before
    // it.
    int mid = (start + end) / 2;
    if (start == end) {
      return mid;
    }

    Photo photo = list.get(mid);
    if (date > photo.getDateAdded()) {
      return findInsertIndex(list, date, start, mid);
    } else if (date < photo.getDateAdded()) {
      return findInsertIndex(list, date, mid + 1, end);
    } else {
      return mid;
    }
  }
}
