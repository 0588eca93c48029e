/*
 * Backs the full-screen photo preview. It reads the start index and selection limit from the
 * launching intent, loads photos through PhotoListLoader, and answers the loader's callbacks by
 * filling the pager adapter and having the view show the page. While the user pages, the activity
 * calls updateCounter for the title and check mark, and togglePhoto to change the selection within
 * the limit. confirmSelection stores the selection in DataCache for the launching screen, then
 * lets the view close.
 */
package com.jalviza.presenter;

import android.app.Activity;
import android.content.Intent;

import com.jalviza.R;
import com.jalviza.adapter.PreviewAdapter;
import com.jalviza.loader.PhotoListLoader;
import com.jalviza.loader.ScanCallback;
import com.jalviza.model.Photo;
import com.jalviza.util.DataCache;
import com.jalviza.util.IntentConstants;
import com.jalviza.view.PhotoPreviewView;

import java.util.ArrayList;

public class PhotoPreviewPresenter implements ScanCallback {
    private int maxPhoto;
    private int startPosition;

    private Activity activity;

    private PhotoPreviewView view;
    private PreviewAdapter adapter;
    private PhotoListLoader selector;

    public PhotoPreviewPresenter(
        Activity activity,
        PhotoPreviewView v,
        PreviewAdapter adapter)
    {
        this.activity = activity;
        view          = v;
        this.adapter  = adapter;

        Intent in     = activity.getIntent();

        startPosition = in.getIntExtra(IntentConstants.extraIndex, 0);
        // With no extra the limit is 0, so togglePhoto can never add a photo.
        maxPhoto      = in.getIntExtra("intent_max_photo", 0);

        selector = new PhotoListLoader();
        selector.loadPhotos(this);
    }

    /**
     * A photo already selected is removed; otherwise it is added only while fewer than maxPhoto
     * are held. For example, maxPhoto 9 with 9 held reports isMaxPhoto true and leaves the count
     * at 9.
     */
    public void togglePhoto(int pos) {
        Photo photo = selector.getPhotos().get(pos);

        boolean isChecked  = true;
        boolean isMaxPhoto = false;

        if (selector.getCachedPhotos().contains(photo)) {
            isChecked = false;
            selector.getCachedPhotos().remove(photo);
        } else if (selector.getCachedPhotos().size() < maxPhoto) {
            selector.getCachedPhotos().add(photo);
        } else {
            isMaxPhoto = true;
        }

        view.onSelectionChanged(
            isMaxPhoto,
            isChecked,
            selector.getCachedPhotos().size()
        );
    }

    public void updateCounter(int index) {
        if (selector.getPhotos().size() > index) {
            // Index 2 of 5 photos gives the title "3/5"; an index past the end changes nothing.
            String str = (index + 1) + "/" + selector.getPhotos().size();
            if (selector.getCachedPhotos().contains(
                selector.getPhotos().get(index)))
            {
                view.setTitleAndCheck(true, str);
            } else {
                view.setTitleAndCheck(false, str);
            }
        }
    }

    public void confirmSelection(boolean isFinish) {
        // Stored before the check, so a back press (isFinish false) also hands the current
        // selection back.
        DataCache.setCachedPhotos(selector.getCachedPhotos());
        if (isFinish && selector.getCachedPhotos().size() == 0) {
            view.showMessage(
                "",
                R.string.PhotoPreviewActivity_not_photo
            );
        } else {
            view.finishWithResult(isFinish);
        }
    }

    @Override
    public void onDataReady(ArrayList<Photo> photos, ArrayList<Photo> selectedPhotos) {
        // updateCounter reads the loader's list, not the adapter, so it can run before setPhotos
        // and sets the title for the first page.
        updateCounter(startPosition);
        adapter.setPhotos(photos);
        view.showPage(selectedPhotos.size());
    }

    @Override
    public void onEmpty() {
        view.onLoadError();
    }
}
