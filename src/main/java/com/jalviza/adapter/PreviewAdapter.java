/*
 * Pages through photos in a ViewPager, one zoomable PhotoView per photo. Each page is inflated,
 * added to the container and returned as its own key; isViewFromObject checks that key by identity
 * and destroyItem removes the same view again. A tap on the photo asks the activity to close with
 * requestFinish(false), while the drag-down layout's cancel calls finish directly.
 */
package com.jalviza.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalviza.R;
import com.jalviza.model.Photo;
import com.jalviza.view.PhotoPreviewActivity;
import com.solvano.base.util.ImageLoader;
import com.solvano.base.widget.DownBackLayout;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter {

    private PhotoPreviewActivity activity;
    private List<Photo> photos;

    public PreviewAdapter(PhotoPreviewActivity activity, List<Photo> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        }
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Photo photo = photos.get(position);
        View view = View.inflate(activity, R.layout.pager_photo, null);
        PhotoView imageView = view.findViewById(R.id.iv_photo);
        DownBackLayout downBackLayout = view.findViewById(R.id.downBackLayout);
        downBackLayout.setOnCancelTouchListener(new DownBackLayout.CancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        // The suffix test is case-sensitive, so a file named "IMG.GIF" is loaded as a still image.
        boolean isGif = photo.getFile().getName().endsWith(".gif");
        ImageLoader.loadFileMaybeGif(activity, photo.getFile(), imageView, isGif);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                activity.requestFinish(false);
            }
        });
        // The view must be added to the container here, because destroyItem later removes exactly
        // this object.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * getItemPosition is not overridden, so this refreshes the page count while pages already
     * created keep showing their photo.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

}
