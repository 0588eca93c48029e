/*
 * Shows photos in a ViewPager for paging, checking and unchecking, with a raw-image toggle.
 * onCreate reads the intent and builds the adapter before creating PhotoPreviewPresenter, which
 * loads the data and calls back showPage to set up the pager and buttons. Every way out except the
 * close button goes through the presenter's confirmSelection, so the selection is stored before
 * the result, carrying the raw and finish flags, is set.
 */
package com.jalviza.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.jalviza.R;
import com.jalviza.adapter.PreviewAdapter;
import com.jalviza.databinding.ActivityPhotoPreviewBinding;
import com.jalviza.presenter.PhotoPreviewPresenter;
import com.jalviza.util.IntentConstants;
import com.solvano.base.util.StatusBarUtil;
import com.solvano.base.util.ToastUtil;

public class PhotoPreviewActivity extends Activity implements PhotoPreviewView {

    private ActivityPhotoPreviewBinding binding;
    private PreviewAdapter adapter;

    private PhotoPreviewPresenter presenter;

    private boolean isRaw;
    private int startPosition;

    @Override
    public void onBackPressed() {
        // Back stores the selection and returns RESULT_OK with finish false, so the picker updates
        // its grid instead of closing.
        requestFinish(false);
    }

    // ==== LifeCycle   =====

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_photo_preview
        );

        // Must come before the presenter is built, since it creates the adapter that the presenter
        // needs.
        readIntent();

        presenter = new PhotoPreviewPresenter(
            this,
            this,
            adapter
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtil.setStatusBarColor(
            this,
            0xFF000000,
            false
        );
    }

    private void readIntent() {
        Intent in = getIntent();

        isRaw         = in.getBooleanExtra(IntentConstants.extraRawImage, false);
        startPosition = in.getIntExtra(IntentConstants.extraIndex, 0);
        in.getIntExtra("intent_max_photo", 0);

        // The raw check mark starts from the flag the picker sent.
        if (isRaw) {
            binding.ivRawCheck.setImageResource(R.mipmap.select_check);
        } else{
            binding.ivRawCheck.setImageResource(R.mipmap.select_not);
        }

        // Bind view.
        adapter = new PreviewAdapter(this, null);
        binding.vpPreview.setAdapter(adapter);
    }

    // ==== PhotoPreviewView ====

    @Override
    public void showPage(int size) {
        bindPager(size);
    }

    @Override
    public void onLoadError() {
        ToastUtil.showToast(this, R.string.PhotoPreviewActivity_error);
        finish();
    }

    @Override
    public void finishWithResult(boolean isFinish) {
        Intent dialog = new Intent();
        dialog.putExtra(IntentConstants.extraRawImage, isRaw);
        dialog.putExtra(IntentConstants.extraFinish, isFinish);
        setResult(RESULT_OK, dialog);
        finish();
    }

    private void bindPager(int size) {
        // Starts at the selected count; onSelectionChanged keeps it current.
        binding.tvCheckNum.setText("" + size);

        // Set before the listener is added, so this jump does not call updateCounter; the
        // presenter already did that for the start page in onDataReady.
        binding.vpPreview.setCurrentItem(startPosition);
        binding.vpPreview.addOnPageChangeListener(
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int j) {
                    presenter.updateCounter(j);
                }
            }
        );

        // Bind button clicked handler.

        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the presenter, so nothing goes to DataCache and the
                // picker gets RESULT_CANCELED, which it ignores.
                finish();
            }
        });

        binding.llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish: the presenter refuses with a message when nothing is selected.
                requestFinish(true);
            }
        });

        binding.llRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag changes; finishWithResult sends it back.
                if (isRaw) {
                    isRaw = false;
                    binding.ivRawCheck.setImageResource(R.mipmap.select_not);
                } else {
                    isRaw = true;
                    binding.ivRawCheck.setImageResource(R.mipmap.select_check);
                }
            }
        });

        binding.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = binding.vpPreview.getCurrentItem();
                presenter.togglePhoto(i);
            }
        });
    }

    @Override
    public void onSelectionChanged(boolean isMax, boolean isChecked, int num) {
        // At the limit, the check mark and count stay as they were.
        if (isMax) {
            ToastUtil.showToast(this, R.string.PhotoSelectAdapter_max_num);
        } else {
            if (isChecked) {
                binding.ivCheck.setImageResource(R.mipmap.select_check);
            } else {
                binding.ivCheck.setImageResource(R.mipmap.select_not);
            }
            binding.tvCheckNum.setText("" + num);
        }
    }

    @Override
    public void setTitleAndCheck(boolean isChecked, String title) {
        binding.tvIndex.setText(title);
        if (isChecked) {
            binding.ivCheck.setImageResource(R.mipmap.select_check);
        } else {
            binding.ivCheck.setImageResource(R.mipmap.select_not);
        }
    }

    @Override
    public void showMessage(String message, int resId) {
        // Text takes precedence; empty text with a resId of 0 shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, message);
        } else if (resId != 0){
            ToastUtil.showToast(this, resId);
        }
    }

    public void requestFinish(boolean isFinish) {
        presenter.confirmSelection(isFinish);
    }
}
