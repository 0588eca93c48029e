/*
 * Shows photos, videos and two capture tiles in a RecyclerView and keeps the user's selection of
 * still images. Each row's height comes from the screen width, and the row is then bound according
 * to Photo.getType(). Still images get a check toggle that adds to or removes from the selected
 * list, up to maxCount. Video rows and the video capture tile show an overlay once anything is
 * selected. Thumbnail taps go to the OnPhotoClickListener and check taps to the check listener, so
 * both must be set before rows are tapped.
 */
package com.jalviza.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalviza.R;
import com.jalviza.model.Photo;
import com.jalviza.databinding.ItemPhotoBinding;
import com.solvano.base.util.CommonUtil;
import com.solvano.base.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PhotoSelectAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private View.OnClickListener checkListener;
    private ArrayList<Photo> items;
    private ArrayList<Photo> selected = new ArrayList<>();
    private OnPhotoClickListener itemClickListener;
    private int maxCount;
    /**
     * True while selected holds at least one photo; it limits full redraws to the moment the list
     * turns empty or non-empty.
     */
    private boolean hasSelection;
    /**
     * When true, the check icon is hidden on every row whatever its type.
     */
    private boolean hideCheck;

    private final LayoutInflater inflater;
    private int itemWidth;


    public PhotoSelectAdapter(Activity activity, ArrayList<Photo> items, int maxCount, boolean hideCheck) {
        this.activity = activity;
        this.items = items;
        this.maxCount = maxCount;
        this.hideCheck = hideCheck;
        inflater = activity.getLayoutInflater();
        int margin = (int) activity.getResources().getDimension(R.dimen.basic_activity_margin);
        int margin3 = (int) activity.getResources().getDimension(R.dimen.dp3);
        // Example: a 1080 px screen with 30 px margins and 9 px for dp3 gives (1080 - 60 - 9) / 3
        // = 337 px, which the holder uses as each row's height.
        itemWidth = (CommonUtil.getScreenWidth(activity) - margin * 2 - margin3) / 3;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        ItemPhotoBinding binding = viewHolder.getBinding();
        final Photo photo = items.get(position);
        // Holders are reused, so the overlay, background and scale type changed by an earlier bind
        // (the camera tile changes all three) are reset to the values cached at creation before
        // the switch runs.
        binding.ivNotClick.setVisibility(View.GONE);
        binding.thumbnail.setBackground(viewHolder.thumbBackground);
        binding.thumbnail.setScaleType(viewHolder.thumbScaleType);
        switch (photo.getType()) {
            //拍照
            case 102:
                binding.ivCheck.setVisibility(View.GONE);
                binding.tvTime.setVisibility(View.GONE);
                binding.tvHintGif.setVisibility(View.GONE);
                binding.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(view, position, photo);
                    }
                });
                // Clearing Glide's request on the view stops a pending load from a previous bind
                // replacing the icon set just below.
                Glide.with(activity).clear(binding.thumbnail);
                binding.thumbnail.setBackgroundResource(R.drawable.round_rect_grey);
                binding.thumbnail.setImageResource(R.mipmap.ic_red_camera);
                binding.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            //视频
            case 101:
                binding.ivCheck.setVisibility(View.GONE);
                binding.tvTime.setVisibility(View.VISIBLE);
                binding.tvHintGif.setVisibility(View.GONE);
                // Hours are not part of the pattern: 75000 ms shows "01:15", while 3661000 ms also
                // shows "01:01".
                SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
                // the duration is not a point in time, so format it without the device's offset
                durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String doubleTime = durationFormat.format(new Date(photo.getDuration()));
                binding.tvTime.setText(doubleTime);
                bindItem(binding, photo, position);
                // Video rows have no check; once any image is selected, the overlay is shown on
                // them.
                if (selected.size() > 0) {
                    binding.ivNotClick.setVisibility(View.VISIBLE);
                }
                break;

            //普通图片
            case 100:
                binding.ivCheck.setVisibility(View.VISIBLE);
                binding.tvTime.setVisibility(View.GONE);
                if (CommonUtil.isGifFile(photo.getFile().getName())) {
                    binding.tvHintGif.setVisibility(View.VISIBLE);
                } else {
                    binding.tvHintGif.setVisibility(View.GONE);
                }
                bindItem(binding, photo, position);
                // The icon is chosen on each bind by contains, which compares with Photo.equals,
                // so a reused row shows the right state for its photo.
                if (selected.contains(photo)) {
                    binding.ivCheck.setImageResource(R.mipmap.select_check);
                } else {
                    binding.ivCheck.setImageResource(R.mipmap.select_not);
                }
                binding.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selected.contains(photo)) {
                            selected.remove(photo);
                            binding.ivCheck.setImageResource(R.mipmap.select_not);
                            // Only removing the last photo or adding the first one redraws all
                            // rows, because those switch the overlay on video rows; other taps
                            // just swap this row's icon.
                            if (selected.size() == 0) {
                                hasSelection = false;
                                notifyDataSetChanged();
                            }
                        } else {
                            // When maxCount photos are already selected the tap only shows a
                            // toast; with maxCount 0 every check is refused.
                            if (selected.size() < maxCount) {
                                selected.add(photo);
                                binding.ivCheck.setImageResource(R.mipmap.select_check);
                                if (selected.size() > 0) {
                                    if (!hasSelection) {
                                        hasSelection = true;
                                        notifyDataSetChanged();
                                    }
                                }
                            } else {
                                ToastUtil.showToast(activity, activity.getString(R.string.PhotoSelectAdapter_max_num));
                            }
                        }
                        // Runs after every check tap, refused ones included; a null checkListener
                        // would throw here.
                        checkListener.onClick(view);
                    }
                });
                break;
            //拍视频
            case 103:
                binding.ivCheck.setVisibility(View.GONE);
                binding.tvTime.setVisibility(View.GONE);
                binding.tvHintGif.setVisibility(View.GONE);
                binding.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(view, position, photo);
                    }
                });
                Glide.with(activity).clear(binding.thumbnail);
                binding.thumbnail.setImageResource(R.drawable.video_select);
                if (selected.size() > 0) {
                    binding.ivNotClick.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Placed after the switch so it overrides the visible check set for still images.
        if (hideCheck) {
            binding.ivCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemPhotoBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_photo, parent, false);
        return new PhotoViewHolder(binding);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCheckClickListener(View.OnClickListener listener) {
        checkListener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by callers alter which rows show
     * as checked.
     */
    public ArrayList<Photo> getSelected() {
        return selected;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ItemPhotoBinding binding;
        private Drawable thumbBackground;
        private ImageView.ScaleType thumbScaleType;

        public PhotoViewHolder(ItemPhotoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Read before any bind changes them, these XML defaults are what every bind restores.
            thumbBackground = binding.thumbnail.getBackground();
            thumbScaleType = binding.thumbnail.getScaleType();
            // Width fills the parent and height is itemWidth.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
            binding.getRoot().setLayoutParams(layoutParams);
        }

        public ItemPhotoBinding getBinding() {
            return binding;
        }
    }

    private void bindItem(ItemPhotoBinding binding, final Photo photo, final int position) {
        binding.setPhoto(photo);
        binding.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, position, photo);
            }
        });
        // Applies the photo variable now rather than on the next frame, so the row's bound views
        // match this photo as soon as the bind returns.
        binding.executePendingBindings();
    }

    public static interface OnPhotoClickListener {
        void onItemClick(View v, int posotion, Photo photo);
    }

    /**
     * Replaces the list but leaves selected untouched, so it keeps its photos even when the new
     * list lacks them.
     */
    public void setItems(ArrayList<Photo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
