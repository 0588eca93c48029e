/*
 * Builds image URLs with resize and format query suffixes, and saves bitmaps or image files to
 * local storage. The URL path runs getThumbUrl or getFullUrl, then toAbsoluteUrl, buildResizeUrl
 * and appendJpgFormat, each adding a piece of the string. The two bitmap savers write PNGs and
 * report the outcome by sending successWhat or failWhat to an optional Handler. saveImageToGallery
 * copies a file into storageDir and asks the media scanner to index it.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jalviza.util.IntentConstants
import com.solvano.base.util.FileUtils
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImageHelper {
    /**
     * Message what codes sent to the caller's Handler by the save methods; callers can read them
     * to compare with msg.what, but only this object assigns them.
     */
    var failWhat = 2
        private set
    var successWhat = 1
        private set
    /**
     * Pixel widths placed in the resize query: 200 for thumbnails, 800 for full views.
     */
    private val thumbWidth = 200
    private val fullWidth = 800

    /**
     * Thumbnails always request jpg conversion, while getFullUrl decides per URL.
     */
    private const val handleImage = true

    /**
     * The trailing slash lets a file name be appended directly when building gallery paths.
     */
    private val storageDir: String = (Environment.getExternalStorageDirectory().toString()
                + "/HeyFive/" + "Image/")

    /**
     * For example, "a/b.png" becomes the image server prefix followed by
     * "a/b.png?imageView2/1/w/200/format/jpg".
     */
    fun getThumbUrl(url: String): String {
        return ImageHelper.toAbsoluteUrl(url) + ImageHelper.buildResizeUrl(thumbWidth, ImageHelper.handleImage)
    }

    fun getFullUrl(url: String): String {
        // The check is case-insensitive and covers the whole URL, so "x.GIF" yields
        // "...x.GIF?imageView2/1/w/800" with no "/format/jpg", keeping the original format.
        val isGif = url.contains(".gif", ignoreCase = true)
        return ImageHelper.toAbsoluteUrl(url) + ImageHelper.buildResizeUrl(fullWidth, isGif.not())
    }

    fun toAbsoluteUrl(url: String): String {
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            return ApiUrls.ServerConfig.imageServerUrl() + url
        }
        return url
    }

    fun buildResizeUrl(width: Int, needTransform: Boolean): String {
        return ImageHelper.appendJpgFormat("?imageView2/1/w/$width", needTransform)
    }


    /**
     * Returns the saved PNG path, or "" when the bitmap is null or any step throws.
     */
    fun saveBitmapToCache(bitmap: Bitmap?, fileName: String, handler: Handler?): String {
        if (bitmap == null) {
            return ""
        }

        var name = fileName
        // An empty name falls back to the current time in milliseconds, so each unnamed call gets
        // its own file.
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis().toString() + ""
        }
        try {
            val saved = File("${IntentConstants.imageDir}$name.png")
            FileUtils.prepareFile(saved)
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(saved)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.flush()
                // Success is signalled before the stream is closed in the finally block.
                handler?.sendEmptyMessage(successWhat)
                return saved.path
            } catch (e: Exception) {
                handler?.sendEmptyMessage(failWhat)
                return ""
            } finally {
                try {
                    output!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            // This outer catch returns "" without messaging the handler.
            return ""
        }
    }

    /**
     * Works like saveBitmapToCache, but writes to the exact filePath given, without
     * FileUtils.prepareFile and without adding an extension.
     */
    fun saveBitmapToFile(bitmap: Bitmap?, filePath: String, handler: Handler?): String {
        if (bitmap == null) {
            return ""
        }
        try {
            val saved = File(filePath)
            var output: FileOutputStream? = null

            try {
                output = FileOutputStream(saved)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.flush()
                handler?.sendEmptyMessage(successWhat)
                return saved.path
            } catch (e: Exception) {
                handler?.sendEmptyMessage(failWhat)
                return ""
            } finally {
                try {
                    output!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * For example, ("?imageView2/1/w/800", false) comes back unchanged.
     */
    fun appendJpgFormat(base: String, needTransform: Boolean): String {
        var url = base
        if (needTransform) {
            url += "/format/jpg"
        }

        return url
    }

    /**
     * Returns the absolute path of the copy, or "" when external storage is not mounted writable.
     */
    fun saveImageToGallery(context: Context, srcFile: File, fileUrl: String): String {
        var filePath = ""
        val sdStatus = Environment.getExternalStorageState()
        if (sdStatus == Environment.MEDIA_MOUNTED) {
            val timeStamp: String
            val format = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
            // The extension comes from fileUrl, not srcFile: ".gif" is kept only when the
            // lowercased URL contains it; otherwise ".jpg" is used.
            var suffix = ".gif"
            // Output timestamp string
            timeStamp = format.format(Date(System.currentTimeMillis()))
            val lowerUrl = fileUrl.lowercase(Locale.getDefault())
            if (!lowerUrl.contains(suffix)) {
                suffix = ".jpg"
            }
            // The millisecond timestamp name keeps repeated saves from overwriting each other.
            val saved = File(ImageHelper.storageDir + timeStamp + suffix)
            FileUtils.prepareFile(saved)
            FileUtils.copyFile(srcFile, saved)
            // summon system scanning file to display in gallery
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(saved.path))))
            filePath = saved.absolutePath
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY == sdStatus) {
            // Toasts appear only on the main thread; called from a background thread, this branch
            // just returns "" with no message.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtil.showToast(context, context.getString(R.string.string_id_phone_not))
            }
        } else {
            if (Thread.currentThread() === Looper.getMainLooper().thread) {
                ToastUtil.showToast(context, context.getString(R.string.string_id_save_img_fail))
            }
        }

        return filePath
    }

}
