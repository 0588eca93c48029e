/*
 * Binds a list of image files to a strip of frame thumbnails, loading each file through
 * ImageLoader and falling back to a default picture for null entries; extra padding on the first
 * and last items lets both ends of the strip scroll to a fixed offset.
 */
package com.lanrazo.photocliplib

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solvano.base.util.ImageLoader
import java.io.File

class ClipFrameAdapter ( private val mContext: Context, fileList: List<File?>
) : RecyclerView.Adapter<ClipFrameAdapter.MyViewHolder>() {
    private val fileList: List<File?>
    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        if (fileList[i] != null) {
            ImageLoader.loadFileWithPlaceholder(mContext,
                    fileList[i], holder.imageView, ImageLoader.defaultRectPicture)
        } else {
            holder.imageView.setImageResource(com.solvano.base.R.drawable.default_rect_picture)
        }

        // Both paddings start at 0 so a recycled holder used for a middle item loses any end
        // padding set earlier. The first item gets dp130 on the left; the last gets screen width
        // minus dp130 minus dp100 on the right, e.g. 1080 - 390 - 300 = 390 px at density 3. With
        // a single item only the left padding applies.
        var marginLeft = 0f
        var marginRight = 0f
        if (i == 0) {
            marginLeft = mContext.resources.getDimension(R.dimen.dp130)
        } else if (i == fileList.size - 1) {
            marginRight = 0f +
                    ImageUtil.getScreenWidth(mContext) - mContext.resources.getDimension(R.dimen.dp130) -
                    mContext.resources.getDimension(R.dimen.dp100)
        }
        holder.itemView.setPadding(marginLeft.toInt(), 0, marginRight.toInt(), 0)
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = View.inflate(mContext, R.layout.item_clipping_frame, null)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView

        init {
            imageView = itemView.findViewById<View>(R.id.iv_frame) as ImageView
        }
    }

    init {
        this.fileList = fileList
    }
}
