/*
 * Lists photo folders in a RecyclerView, one row per Folder showing its first photo as a round
 * cover and its name with the photo count. Row taps go to the registered OnDirClickListener along
 * with the position and Folder captured when the row was bound. setDirs swaps the whole list and
 * redraws every row.
 */
package com.jalviza.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalviza.R;
import com.jalviza.model.Folder;
import com.jalviza.model.Photo;
import com.jalviza.view.PhotoSelectActivity;
import com.solvano.base.util.ImageLoader;

import java.util.ArrayList;

public class DirListAdapter extends RecyclerView.Adapter {

    private PhotoSelectActivity activity;
    private ArrayList<Folder> dirs;
    private OnDirClickListener listener;

    public DirListAdapter(PhotoSelectActivity activity, ArrayList<Folder> dirs) {
        this.activity = activity;
        this.dirs = dirs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        if (dirs == null) {
            return 0;
        }
        return dirs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DirViewHolder viewHolder = (DirViewHolder) holder;
        final Folder folder = dirs.get(position);
        ArrayList<Photo> photos = folder.getPhotos();
        // A folder with no photos returns before the cover, the label and the click handler are
        // set, so nothing of that row is updated here.
        if (photos == null || photos.size() == 0) {
            return;
        }
        // The first photo in the folder's list is taken as the cover.
        Photo coverPhoto = photos.get(0);
        ImageLoader.loadFileCircle(activity, coverPhoto.getFile(), viewHolder.cover);
        // Two spaces sit before the count: a folder named "Camera" holding 12 photos reads "Camera
        // (12)".
        viewHolder.dirName.setText(folder.getName() + "  (" + photos.size() + ")");

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnDirClickListener must be called before any row is tapped, otherwise this throws a
                // NullPointerException.
                listener.onItemClick(view, position, folder);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirViewHolder(View.inflate(activity, R.layout.item_dir_list, null));
    }

    public void setOnDirClickListener(OnDirClickListener listener) {
        this.listener = listener;
    }

    class DirViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView cover;
        private TextView dirName;

        public DirViewHolder(View itemView) {
            super(itemView);
            // Rows are inflated without a parent, so the root's XML layout parameters are not
            // applied; this gives each row the full width and a height that wraps its content.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView = itemView;
            cover = itemView.findViewById(R.id.iv_cover);
            dirName = itemView.findViewById(R.id.tv_dir_name);
        }
    }


    public interface OnDirClickListener {
        void onItemClick(View view, int position, Folder dir);
    }

    public void setDirs(ArrayList<Folder> dirs) {
        // The adapter keeps the caller's list itself, so later changes to that list show only
        // after another notify call.
        this.dirs = dirs;
        notifyDataSetChanged();
    }

}
