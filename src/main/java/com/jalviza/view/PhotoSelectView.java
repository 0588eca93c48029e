/*
 * Callbacks the picker presenter makes on its screen: loading progress, the final chosen paths, a
 * cut video and its size, a selection handed back from preview, a directory change, and messages.
 */
package com.jalviza.view;

import com.jalviza.model.Photo;

import java.util.ArrayList;

/**
 * What PhotoSelectPresenter asks of the picker screen.
 */
public interface PhotoSelectView {

    /** 0: the photos are shown; 1: the folders are loaded. */
    void updateLoadingState(int state);

    void hideLoading();

    /** Finishes with these paths as the result. */
    void onPhotosChosen(ArrayList<String> photos);

    void onVideoCut(String path, int width, int height);

    /** Takes over the selection made in the preview. */
    void onPhotosSelected(ArrayList<Photo> photos, boolean raw);

    void onDirChanged(String dir);

    /** Shows message, or resId when message is empty. */
    void showMessage(String message, int resId);
}
