/*
 * Starts the photo or video clip screen for a result and passes the source path as an extra. The
 * request code, 1 or 2, is how the caller's onActivityResult tells the two answers apart.
 */
package com.lanrazo.photocliplib

import android.app.Activity
import android.content.Intent

/**
 * Opens the clip screens for a result. Both answer with the clipped file in "result_photo_path":
 * request 1 for a photo, request 2 for a video (a GIF).
 */
object ClipLauncher {

    @JvmStatic
    fun startPhotoClip(activity: Activity, photoPath: String) {
        val intent = Intent(activity, ClipPhotoActivity::class.java)
        intent.putExtra("intent_clip_photo_path", photoPath)
        activity.startActivityForResult(intent, 1)
    }

    @JvmStatic
    fun startVideoClip(activity: Activity, videoPath: String) {
        val intent = Intent(activity, ClipVideoActivity::class.java)
        intent.putExtra("intent_clip_video_path", videoPath)
        activity.startActivityForResult(intent, 2)
    }
}
