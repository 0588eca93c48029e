/*
 * Drives the photo and video picker. It reads the media mode, layout mode and limit from the
 * intent, starts PhotoLoader, and receives folder and photo lists through the LoadCallback
 * methods, filling the folder and grid adapters and stepping the view's loading state. Grid taps
 * go to PhotoClickHandler, which opens the preview, a clip screen or the camera depending on item
 * type. Each launched screen reports back through onActivityResult, which the activity forwards
 * here. Lists for the preview travel through DataCache rather than the intent, and request code
 * 303 brings the edited selection back.
 */
package com.jalviza.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.jalviza.R;
import com.jalviza.adapter.DirListAdapter;
import com.jalviza.adapter.PhotoSelectAdapter;
import com.jalviza.loader.LoadCallback;
import com.jalviza.loader.PhotoLoader;
import com.jalviza.model.Folder;
import com.jalviza.model.Photo;
import com.jalviza.util.DataCache;
import com.jalviza.util.IntentConstants;
import com.jalviza.view.PhotoPreviewActivity;
import com.jalviza.view.PhotoSelectView;
import com.solvano.base.callback.PermissionCallback;
import com.solvano.base.util.CommonUtil;
import com.solvano.base.util.ToastUtil;
import com.lanrazo.photocliplib.ClipLauncher;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelectPresenter implements LoadCallback {

    private int mediaMode;
    private int localMode;
    private int maxPhoto;

    private Activity activity;
    private PhotoSelectView view;
    private PhotoSelectAdapter photoAdapter;
    private DirListAdapter dirAdapter;

    private PhotoLoader loader;
    private File cameraFile;

    private boolean raw;

    public PhotoSelectPresenter(
        Activity activity,
        PhotoSelectView view,
        PhotoSelectAdapter adapter,
        DirListAdapter dirAdapter)
    {
        this.activity     = activity;
        this.view         = view;
        this.photoAdapter = adapter;
        this.dirAdapter   = dirAdapter;

        // Must run before loadPhotos, which takes mediaMode.
        loadIntentExtras();

        loader = new PhotoLoader();
        loader.loadPhotos(activity, this, mediaMode);

        adapter.setOnPhotoClickListener(new PhotoClickHandler());

        dirAdapter.setOnDirClickListener(new DirListAdapter.OnDirClickListener() {
            @Override
            public void onItemClick(View iv, int j, Folder f) {
                // Choosing a folder swaps the grid contents and lets the view retitle and close
                // the folder list.
                updatePhotos(f.getPhotos());
                view.onDirChanged(f.getName());
            }
        });
    }

    private void loadIntentExtras() {
        Intent in   = activity.getIntent();
        // Defaults when the caller passes nothing: mediaMode 401, localMode 502 (which
        // addSpecialItems ignores), limit 9.
        mediaMode   = in.getIntExtra("intent_mode_media", 401);
        localMode   = in.getIntExtra("intent_mode_local", 502);
        maxPhoto    = in.getIntExtra("intent_max_photo", 9);
    }

    @Override
    public void onFoldersLoaded(int index, ArrayList<Folder> dirs) {
        dirAdapter.setDirs(dirs);
        // State 1 makes the folder dropdown clickable now that folders exist.
        view.updateLoadingState(1);
    }

    @Override
    public void onPhotosLoaded(int index, ArrayList<Photo> photos) {
        addSpecialItems();

        photoAdapter.setItems(photos);

        // State 0 hides the progress bar.
        view.updateLoadingState(0);
    }

    /**
     * Inserts items of type 102 (camera, see PhotoClickHandler) and 103 at the front of the
     * loader's list. Modes 503 and 500 add 102 at index 0. Mode 503 also adds 103 after it, and
     * 501 adds only 103 at index 1, or at index 0 when the list is empty. Any other localMode
     * adds nothing.
     */
    private void addSpecialItems() {
        if(localMode == 503) {
            loader.getPhotos().add(0, new Photo(null, 102, 0));
            loader.getPhotos().add(1, new Photo(null, 103, 0));
        } else if(localMode == 500) {
            loader.getPhotos().add(0, new Photo(null, 102, 0));
        } else if(localMode == 501) {
            loader.getPhotos().add(Math.min(1, loader.getPhotos().size()), new Photo(null, 103, 0));
        }
    }

    @Override
    public void onComplete() {
        addSpecialItems();

        view.hideLoading();
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens are ignored, so no request code below is handled without RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Request codes 2 and 1 share one handler: the single path in result_photo_path is
            // returned as the choice.
            case 2:
            case 1: {
                {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.add(data.getStringExtra("result_photo_path"));
                    view.onPhotosChosen(photos);
                }
            }
            break;
            // Result of the capture launched for item type 102, which wrote the photo to
            // cameraFile. In modes 403 and 404 the photo goes on to clipping instead of being
            // returned.
            case 300: {
                if (cameraFile != null) {
                    if (mediaMode == 403 || mediaMode == 404) {
                        ClipLauncher.startPhotoClip(activity, cameraFile.getAbsolutePath());
                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(cameraFile.getAbsolutePath());
                        view.onPhotosChosen(list);
                    }
                } else {
                    view.showMessage(
                            "",
                            R.string.PhotoSelectActivity_camera_fail
                    );
                }
            }
            break;
            // Codes 301 and 302 read the path from different extras, but both fall back to a 720
            // by 1280 size when the size extras are missing.
            case 301: {
                {
                    String str = data.getStringExtra("intent_video_path");
                    int width = data.getIntExtra("result_video_width", 720);
                    int height = data.getIntExtra("result_video_height", 1280);
                    view.onVideoCut(str, width, height);
                }
            }
            break;
            case 302: {
                {
                    String str = data.getStringExtra("result_cut_path");
                    int width = data.getIntExtra("result_video_width", 720);
                    int height = data.getIntExtra("result_video_height", 1280);
                    view.onVideoCut(str, width, height);
                }
            }
            break;
            case 303: { // Preview Image
                {
                    boolean selectRaw = data.getBooleanExtra(IntentConstants.extraRawImage, false);
                    // The preview screen stored its selection here in confirmSelection before
                    // closing.
                    ArrayList<Photo> photos = DataCache.getCachedPhotos();
                    // Pressing finish in the preview returns the paths at once; otherwise the
                    // selection and raw flag are copied back into the grid.
                    if(data.getBooleanExtra(IntentConstants.extraFinish, false)) {
                        ArrayList<String> list = new ArrayList<>();
                        for(Photo photo : photos) {
                            list.add(photo.getFile().getAbsolutePath());
                        }
                        view.onPhotosChosen(list);
                    } else {
                        view.onPhotosSelected(photos, selectRaw);
                    }
                }
            }
            break;
            default:
        }
    }

    /**
     * Refills the loader's own list in place and re-adds the special items, so the grid shows the
     * folder's photos behind those items.
     */
    public void updatePhotos(ArrayList<Photo> proxy) {
        loader.getPhotos().clear();
        loader.getPhotos().addAll(proxy);
        addSpecialItems();

        photoAdapter.setItems(loader.getPhotos());
    }

    public void openPreview(View transView, boolean isAll, int position, boolean raw) {
        ArrayList<Photo> list = null;
        // isAll pages through every picture the loader holds, starting at position; otherwise only
        // through the current selection.
        if(isAll) {
            list = loader.getPictures();
        } else {
            list = photoAdapter.getSelected();
        }
        startPreview(transView, list, position, raw);
    }

    private void startPreview(View trans, ArrayList<Photo> allPhotos, int position, boolean rawImage) {
        // With nothing to page through, the preview is not opened.
        if(allPhotos.size() == 0) {
            view.showMessage("", R.string.PhotoSelectActivity_dont_select_image);
            return;
        }

        // The current selection is passed in both cases, next to the list being paged, so the
        // preview starts with the grid's check marks.
        ArrayList<Photo> list = photoAdapter.getSelected();
        Intent dialog = new Intent(activity, PhotoPreviewActivity.class);
        dialog.putExtra(IntentConstants.extraRawImage, rawImage);
        dialog.putExtra(IntentConstants.extraIndex, position);
        dialog.putExtra("intent_max_photo", maxPhoto);
        // The lists go through DataCache; the intent carries only the raw flag, start index and
        // limit.
        DataCache.setPhotos(allPhotos);
        DataCache.setCachedPhotos(list);
        // With a source view, the preview grows out of that view's bounds; the preview button
        // passes null and opens without the animation.
        if(trans != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeClipRevealAnimation(trans, 0, 0, trans.getWidth(), trans.getHeight());
            // Code 303 routes the result to the preview branch of onActivityResult.
            ActivityCompat.startActivityForResult(activity, dialog, 303, options.toBundle());
        } else {
            activity.startActivityForResult(dialog, 303);
        }
    }

    class PhotoClickHandler implements PhotoSelectAdapter.OnPhotoClickListener {

        @Override
        public void onItemClick(View trans, int i, Photo photo) {
            // Type 100 opens clipping or the preview, 101 is checked by duration, 102 launches the
            // camera and 103 requests camera, audio and storage permissions.
            switch (photo.getType()) {
                case 100:
                    if (mediaMode == 403 || mediaMode == 404) {
                        ClipLauncher.startPhotoClip(activity, photo.getFile().getAbsolutePath());
                    } else {
                        // The index is looked up in the full pictures list because that is the
                        // list the preview pages through.
                        openPreview(
                                trans,
                                true,
                                loader.getPictures().indexOf(photo),
                                PhotoSelectPresenter.this.raw
                        );
                    }
                    break;
                case 101:
                    // Only durations from 1000 to 180000 inclusive reach the video clip screen;
                    // shorter or longer ones get a toast.
                    if (photo.getDuration() < 1000) {
                        ToastUtil.showToast(activity, R.string.string_id_video_length_short);
                    } else if (photo.getDuration() > 1000 * 60 * 3) {
                        ToastUtil.showToast(activity, R.string.string_id_video_length_long);
                    } else {
                        ClipLauncher.startVideoClip(activity, photo.getFile().getAbsolutePath());
                    }
                    break;
                case 102:
                    CommonUtil.requestCameraStoragePermission(
                        activity,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // A new timestamped name for each capture; the field is read
                                    // back in the code 300 result.
                                    cameraFile = new File(IntentConstants.imageDir + System.currentTimeMillis() + ".jpg");
                                    // The camera app writes into it, so the folder must be there.
                                    cameraFile.getParentFile().mkdirs();
                                    Uri photoUri = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        photoUri = Uri.fromFile(cameraFile);
                                    }
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    activity.startActivityForResult(intent, 300);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    view.showMessage(
                                            "",
                                            R.string.PhotoSelectActivity_camera_open_fail
                                    );
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    view.showMessage(
                                            "",
                                            R.string.PhotoSelectActivity_camera_open_fail
                                    );
                                }
                            }

                            @Override
                            public void onDenied() {
                                // On denial only a message is shown and the camera is not
                                // launched.
                                view.showMessage(
                                        "",
                                        R.string.PhotoSelectActivity_not_permission
                                );
                            }
                        }
                    );
                    break;
                case 103:
                    CommonUtil.requestCameraAudioStoragePermission(
                            activity, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                }

                                @Override
                                public void onDenied() {
                                    view.showMessage(
                                            "",
                                            R.string.PhotoSelectActivity_apply_camera
                                    );
                                }
                            }
                    );
                    break;
                default:
            }
        }
    }
}
