/*
 * Hosts the photo picker screen: a three-column grid, a sliding folder list, a raw toggle, and
 * preview and finish buttons. After storage permission is granted it creates PhotoSelectPresenter,
 * which loads media into the adapters built here and calls back through PhotoSelectView to update
 * loading state, change folder, or hand back chosen photos and cut videos. onActivityResult
 * forwards the results of screens the presenter launches. The picker finishes with RESULT_OK and a
 * result_type of 1 for a video or 2 for photos, and DataCache is cleared on destroy.
 */
package com.jalviza.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalviza.R;
import com.jalviza.adapter.DirListAdapter;
import com.jalviza.adapter.PhotoSelectAdapter;
import com.jalviza.databinding.ActivityPhotoSelectBinding;
import com.jalviza.model.Photo;
import com.jalviza.presenter.PhotoSelectPresenter;
import com.jalviza.util.DataCache;
import com.solvano.base.callback.PermissionCallback;
import com.solvano.base.util.CommonUtil;
import com.solvano.base.util.StatusBarUtil;
import com.solvano.base.util.ToastUtil;
import com.solvano.base.widget.TataGridLayoutManager;
import com.solvano.base.widget.TataLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends Activity implements PhotoSelectView {

    public void finish() {
        super.finish();
        // Every finish plays the close animation.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_anim);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent in) {
        super.onActivityResult(requestCode, resultCode, in);
        presenter.onActivityResult(requestCode, resultCode, in);
    }

    @Override
    public void onBackPressed() {
        // An open folder list is closed first, and only a second back press leaves.
        if (binding.rvDir.getVisibility() == View.VISIBLE) {
            toggleDirList();
            return;
        }
        super.onBackPressed();
    }

    // ====   -- LifeCycle --   ====

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.activity_open_anim, R.anim.activity_stay);
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_photo_select
        );

        // Set before setupViews, which hands it to the adapters.
        activity = this;

        StatusBarUtil.setStatusBarColor(
                this,
                Color.WHITE,
                true
        );

        // Runs before setupViews because it may hide rlBottom, and setupViews passes that
        // visibility to the grid adapter.
        readIntent();

        setupViews();

        CommonUtil.requestStoragePermission(
            activity,
            new PermissionCallback() {
                @Override
                public void onGranted() {
                    binding.pbPro.setVisibility(View.VISIBLE);

                    // Created only inside the grant, so loading starts only after storage access
                    // is given.
                    presenter = new PhotoSelectPresenter(
                        activity,
                        PhotoSelectActivity.this,
                        photoAdapter,
                        dirAdapter
                    );
                }

                @Override
                public void onDenied() {
                    ToastUtil.showToast(
                            activity,
                            getString(R.string.PhotoSelectActivity_permission)
                    );
                    // Without storage access the picker closes with no result.
                    finish();
                }
            }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the lists this picker and its preview shared through DataCache.
        DataCache.clear();
    }

    private Activity activity;
    private ActivityPhotoSelectBinding binding;

    private PhotoSelectAdapter photoAdapter;
    private DirListAdapter     dirAdapter;

    private boolean rawChecked = false;

    private PhotoSelectPresenter presenter;

    private ValueAnimator dirAnimator;

    private int maxPhoto;
    private int mediaMode;

    private void setupViews() {
        // Setup Layout Manager.
        TataGridLayoutManager gm = new TataGridLayoutManager(
                this, 3, LinearLayoutManager.VERTICAL, false
        );
        binding.rvPhoto.setLayoutManager(gm);

        // Setup Adapters.
        photoAdapter = new PhotoSelectAdapter(
                activity,
                null,
                maxPhoto,
            binding.rlBottom.getVisibility() == View.GONE
        );
        binding.rvPhoto.setAdapter(photoAdapter);

        TataLinearLayoutManager llm = new TataLinearLayoutManager(activity);
        binding.rvDir.setLayoutManager(llm);

        dirAdapter = new DirListAdapter(this, null);
        binding.rvDir.setAdapter(dirAdapter);

        photoAdapter.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Photo> list = photoAdapter.getSelected();
                binding.tvCheckNum.setText("" + list.size());
            }
        });

        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the selected photos from the first one, with no transition view,
                // so there is no reveal animation.
                presenter.openPreview(
                    null,
                    false,
                    0,
                    rawChecked
                );
            }
        });

        binding.llRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept both in rawChecked, for returnPhotos, and in the presenter, which passes it
                // to the full-list preview.
                if (rawChecked) {
                    rawChecked = false;
                    presenter.setRaw(false);
                    binding.ivCheck.setImageResource(R.mipmap.select_not);
                } else {
                    rawChecked = true;
                    presenter.setRaw(true);
                    binding.ivCheck.setImageResource(R.mipmap.select_check);
                }
            }
        });

        binding.rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDirList();
            }
        });
        // Stays disabled until updateLoadingState(1) reports folders are loaded.
        binding.rlDown.setClickable(false);

        binding.llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Photo> selected = photoAdapter.getSelected();

                ArrayList<String> photos = new ArrayList<>();

                for (Photo p : selected) {
                    photos.add(p.getFile().getAbsolutePath());
                }
                // An empty selection leaves the screen open with a toast.
                returnPhotos(photos);
            }
        });
    }

    private void readIntent() {
        Intent in = getIntent();
        maxPhoto  = in.getIntExtra(
                "intent_max_photo",
                9
        );
        mediaMode = in.getIntExtra(
                "intent_mode_media",
                401
        );
        in.getIntExtra(
                "intent_mode_local",
                502
        );

        // Hide the bottom bar in clip modes.
        if (mediaMode == 403|| mediaMode == 404) {
            binding.rlBottom.setVisibility(View.GONE);
        }
    }

    public void setDirTitle(String title) {
        binding.tvTitle.setText(title);
        // Called after a folder is picked, so the open list closes.
        toggleDirList();
    }

    private void toggleDirList() {
        // While a slide is running new taps are ignored; the end listener clears dirAnimator.
        if(dirAnimator != null) {
            return;
        }

        if(binding.rvDir.isShown()) {
            // Clip modes keep the bottom bar hidden.
            if (mediaMode == 403 || mediaMode == 404) {
            } else {
                binding.rlBottom.setVisibility(View.VISIBLE);
            }
            binding.ivDown.setImageResource(R.drawable.down_select);
            animateDirList(false);
        } else {
            binding.rvDir.setVisibility(View.VISIBLE);
            // The bottom bar stays hidden while the list is open.
            binding.rlBottom.setVisibility(View.GONE);
            binding.ivDown.setImageResource(R.drawable.top_select);
            animateDirList(true);
        }
    }

    private void animateDirList(boolean isShow) {
        if(isShow) {
            // Slides rvDir from one content height above its place down to 0, or back up; with
            // rlContent 1200 px high it runs from -1200 to 0 over 300 ms.
            dirAnimator = ValueAnimator.ofInt(
                -binding.rlContent.getHeight(),
                0
            ).setDuration(300);
        } else {
            dirAnimator = ValueAnimator.ofInt(
                0,
                -binding.rlContent.getHeight()
            ).setDuration(300);
        }

        dirAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                binding.rvDir.setY(value);
            }
        });

        dirAnimator.addListener(new AnimatorListenerAdapter() {
           @Override
            public void onAnimationEnd(Animator animation) {
               // Hidden only after sliding out, so the list stays visible during the animation.
               if(!isShow) {
                   binding.rvDir.setVisibility(View.GONE);
               }
               dirAnimator = null;
           }
        });

        dirAnimator.start();
    }

    @Override
    public void updateLoadingState(int state) {
        // 0 hides the progress bar and 1 enables the folder dropdown; other values do nothing.
        switch(state) {
            case 0:
                binding.pbPro.setVisibility(View.GONE);
                break;
            case 1:
                binding.rlDown.setClickable(true);
                break;
        }
    }

    @Override
    public void hideLoading() {
        binding.pbPro.setVisibility(View.GONE);
    }

    // ====   -- PhotoSelectView --   ====

    private void finishWithVideo(String str, int width, int height) {
        // An empty path means the cut failed, so the picker stays open with a toast.
        if(!TextUtils.isEmpty(str)) {
            Intent dialog = new Intent();
            dialog.putExtra("result_video_path", str);
            dialog.putExtra("result_type", 1);
            dialog.putExtra("result_video_width", width);
            dialog.putExtra("result_video_height", height);
            setResult(RESULT_OK, dialog);
            finish();
        } else {
            ToastUtil.showToast(
                    activity,
                    getString(R.string.PhotoSelectActivity_video_edit_fail)
            );
        }
    }

    @Override
    public void onPhotosChosen(ArrayList<String> photos) {
        returnPhotos(photos);
    }

    @Override
    public void onVideoCut(String path, int width, int height) {
        finishWithVideo(path, width, height);
    }

    @Override
    public void onPhotosSelected(ArrayList<Photo> photos, boolean raw) {
        updateSelection(photos, raw);
    }

    @Override
    public void onDirChanged(String dir) {
        setDirTitle(dir);
    }

    @Override
    public void showMessage(String message, int resId) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(activity, message);
        } else if (resId != 0) {
            ToastUtil.showToast(activity, resId);
        }
    }

    private void returnPhotos(ArrayList<String> photos) {
        if(photos.size() == 0) {
            ToastUtil.showToast(
                    activity,
                    getString(R.string.PhotoSelectActivity_not_click_image)
            );
        } else {
            Intent dialog = new Intent();
            // result_type 2 marks photos, against 1 for a video in finishWithVideo.
            dialog.putExtra("result_photos", photos);
            dialog.putExtra("result_type", 2);
            dialog.putExtra("result_photo_raw", rawChecked);
            setResult(RESULT_OK, dialog);
            finish();
        }
    }

    public void updateSelection(ArrayList<Photo> photos, boolean raw) {
        // Takes the raw choice made in the preview.
        rawChecked = raw;

        // The list from getSelected is cleared and refilled rather than replaced, then the grid
        // redraws so its check marks match the preview's choice.
        List<Photo> allPhotos = photoAdapter.getSelected();
        allPhotos.clear();
        allPhotos.addAll(photos);
        photoAdapter.notifyDataSetChanged();

        binding.tvCheckNum.setText("" + allPhotos.size());

        if(raw)
            binding.ivCheck.setImageResource(R.mipmap.select_check);
        else
            binding.ivCheck.setImageResource(R.mipmap.select_not);
    }
}
