/*
 * Backs a ViewPager that shows full-screen images from a list of URLs. A page loads from Glide's
 * disk cache when a cached file exists. Otherwise it loads from the network while a
 * ProgressListener, registered under the URL, drives a progress view; that registration is removed
 * when the load finishes or fails, or when the page is destroyed. A tap or a pull-down finishes
 * the hosting Activity. A long press offers a save action that downloads on AppExecutor, copies
 * the file to the gallery and posts a toast back through the view.
 */
package com.solvano.heyfive.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solvano.base.glide.GlideCacheUtil
import com.solvano.base.glide.ProgressListener
import com.solvano.base.glide.ProgressListenerRegistry
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.ToastUtil
import com.solvano.base.widget.DownBackLayout
import com.solvano.base.widget.ProgressView
import com.solvano.heyfive.R
import com.solvano.heyfive.util.AppExecutor
import com.solvano.heyfive.util.ImageDownloadTask
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PopupHelper
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher
import java.io.File

class ImagePagerAdapter(private val mContext: Activity, private val mImageUrlList: ArrayList<String>) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page is removed by its view, since instantiateItem returns the view as the page key.
        container.removeView(`object` as View)
        // Also unregisters by URL, covering a page destroyed before Glide reported success or
        // failure.
        ProgressListenerRegistry.getInstance().unregister(mImageUrlList.get(position))
    }

    override fun getCount(): Int {
        return mImageUrlList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any{
        // The layout root must be a DownBackLayout, or this cast throws.
        val view = View.inflate(mContext, R.layout.item_image_pager, null) as DownBackLayout
        val photoView = view.findViewById<PhotoView>(R.id.iv_photo)
        val progressView = view.findViewById<ProgressView>(R.id.progressView)
        val urlStr = mImageUrlList.get(position)
        val cacheFile = GlideCacheUtil.getCacheFile(mContext, urlStr)
        // With a cached file, no listener is registered and no progress is shown.
        if (cacheFile!=null){
            // 图片缓存到了本地，显示本地图片，无需显示进度条
            progressView.visibility = View.GONE
            ImageLoader.loadFile(mContext, cacheFile, photoView)
        } else{
            progressView.visibility = View.VISIBLE

            // 注册监听网络图片下载进度对象
            val progressListener = createDownloadListener(progressView)
            // Keyed by the URL string, so ImageLoadListener and destroyItem can remove it with the
            // same key.
            ProgressListenerRegistry.getInstance().register(urlStr, progressListener)
            // 通过Glide加载网络图片
            val imageLoadListener = ImageLoadListener(progressView, urlStr)
            ImageLoader.loadWithOptions(mContext, urlStr, imageLoadListener, photoView)
        }
        // 设置图片下拉取消的监听
        view.setOnCancelTouchListener(object : DownBackLayout.CancelListener{
            override fun onCancel() {
                mContext.finish()
            }
        })
        // 设置图片的点击事件
        photoView.setOnViewTapListener(object : PhotoViewAttacher.OnViewTapListener{
            override fun onViewTap(view: View, x: Float, y: Float) {
                // 图片被点击了，则退出图片浏览页面
                mContext.finish()
            }
        })
        // 设置图片的长按事件
        photoView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View): Boolean {
                // 显示长按菜单提示框
                var tipList = ArrayList<String>()
                tipList.add(mContext.getString(R.string.string_id_save))
                var listenerList = ArrayList<View.OnClickListener>()
                listenerList.add(View.OnClickListener {
                    // 保存当前显示的图片
                    saveImage(urlStr, photoView)
                    PopupHelper.dismiss()
                })
                PopupHelper.showMessageList(mContext, tipList, listenerList, photoView)
                // Returning true consumes the long press.
                return true
            }
        })
        // The same view is added and returned; isViewFromObject relies on that identity.
        container.addView(view)
        return view
    }

    /**
     * 保存当前图片到相册
     */
    private fun saveImage(url: String, view: View) {
        // The task runs on AppExecutor. Both callbacks post through the view, so their toasts run
        // on the UI thread.
        val downloadTask =
            ImageDownloadTask(mContext, url, object : ImageDownloadTask.Callback {
                override fun onSuccess(file: File) {
                    val pictureSavePath =
                        ImageHelper.saveImageToGallery(mContext, file, url)
                    // A null or empty save path shows no toast at all.
                    if (!TextUtils.isEmpty(pictureSavePath)) {
                        view.post {
                            ToastUtil.showToast(
                                mContext,
                                mContext.getString(
                                    R.string.string_id_save_to_folder_suc_with_path,
                                    pictureSavePath
                                )
                            )
                        }
                    }
                }

                override fun onFailure() {
                    view.post {
                        ToastUtil.showToast(
                            mContext,
                            R.string.string_id_save_fail
                        )
                    }
                }
            })
        AppExecutor.getInstance().execute(downloadTask)
    }

    private fun createDownloadListener(progressView: ProgressView): ProgressListener{
        val progressListener = object : ProgressListener{
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                // Fraction of bytes received, for example 512000 of 1024000 gives 0.5.
                val percent = bytesRead*1f/contentLength
                progressView.setProgress(percent)
            }
        }

        return progressListener
    }

    override fun isViewFromObject(p0: View, p1: Any): Boolean {
        // Identity check, matching the view returned by instantiateItem.
        return p0 == p1
    }

    /**
     * Both outcomes hide the progress view and drop the URL's listener. Returning false lets Glide
     * go on with its own handling of the target.
     */
    class ImageLoadListener(private val progressView: ProgressView, private val key: String) : RequestListener<Any>{
        private fun hideProgressAndRelease(view: ProgressView, string: String){
            view.visibility = View.GONE
            ProgressListenerRegistry.getInstance().unregister(string);
        }
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Any>, isFirstResource: Boolean): Boolean {
            hideProgressAndRelease(progressView, key)
            return false
        }

        override fun onResourceReady(resource: Any, model: Any, target: Target<Any>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            hideProgressAndRelease(progressView,key)
            return false
        }

    }
}
