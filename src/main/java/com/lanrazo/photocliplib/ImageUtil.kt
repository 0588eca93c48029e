/*
 * Small bitmap helpers for the clip screens: screen width, rendering a view to a bitmap, saving a
 * JPEG, fitting a size under a limit, and naming GIF frames.
 */
package com.lanrazo.photocliplib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** Draws the view at its laid-out size. */
    fun viewToBitmap(view: View): Bitmap {
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Writes the bitmap as a JPEG, creating the parent directory. */
    fun saveBitmap(bitmap: Bitmap, path: String) {
        File(path).parentFile?.mkdirs()
        // Uses quality 90 of 100, and use closes the stream even if compress throws.
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Width and height scaled down so the longer side is at most max; 1920×1080 with 1080 gives 1080×607. */
    fun getScaledSize(width: Int, height: Int, max: Int): IntArray {
        val scale = Math.min(1f, max.toFloat() / Math.max(width, height))
        // A size already within max is kept because the scale is capped at 1, so 800×600 with 1080
        // stays 800×600. Each side is at least 1, so 4000×2 with 1000 gives 1000×1 rather than
        // 1000×0.
        return intArrayOf(Math.max(1, (width * scale).toInt()), Math.max(1, (height * scale).toInt()))
    }

    /** The name of the index-th frame of a GIF sequence, matching the pattern gif_%05d.jpeg. */
    fun formatIndex(index: Int): String = String.format("gif_%05d.jpeg", index)
}
