/*
 * Full-screen activity that lets the user crop a photo whose path arrives in the
 * intent_clip_photo_path extra. onCreate wires the cancel and finish buttons and finishes at once
 * with a toast if the path is empty; setupClipImage sizes an ImageView to the photo's aspect ratio
 * and attaches it to the ClipMediaLayout as its movable content. clipPhoto renders that view,
 * crops it to the layout's clip rectangle in a TaskExecutor task, writes a JPEG and returns its
 * path as the activity result.
 */
package com.lanrazo.photocliplib

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lansosdk.videoeditor.LanSongFileUtil
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.ToastUtil
import java.io.File

class ClipPhotoActivity : BaseActivity() {
    init {
        LanSongFileUtil.getCreateFileDir("")
    }

    private var photoPath: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_clip_photo)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<Button>(R.id.tv_finish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clipPhoto()
            }
        })

        photoPath = intent.getStringExtra("intent_clip_photo_path")
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.showToast(getContext(), R.string.string_id_clip_file_error)
            finish()
            return
        }
        setupClipImage()
    }

    private fun setupClipImage() {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true //只读取图片尺寸
        BitmapFactory.decodeFile(photoPath, options)
        val photoWidth = options.outWidth
        val photoHeight = options.outHeight
        val ratio = photoWidth.toFloat() / photoHeight
        val coverView = ImageView(getContext())

        val screenWidth = ImageUtil.getScreenWidth(getContext())
        val params: FrameLayout.LayoutParams
        // Sizes the view so its shorter side equals the screen width and centres the longer side:
        // a 4000x3000 photo on a 1080 px screen gives 1440x1080, shifted left by 180 px with its
        // top at the clip top; a portrait photo is instead shifted up by half its extra height.
        if (photoWidth >= photoHeight) {
            params = FrameLayout.LayoutParams((screenWidth * ratio).toInt(), screenWidth)
            coverView.x = -(params.width - screenWidth) / 2f
            coverView.y = findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipTop
        } else {
            params = FrameLayout.LayoutParams(screenWidth, (screenWidth / ratio).toInt())
            coverView.x = 0f
            coverView.y = findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipTop - (params.height - screenWidth) / 2
        }
        coverView.layoutParams = params
        findViewById<ClipMediaLayout>(R.id.clipMediaLayout).attachMoveView(coverView)
        ImageLoader.loadFile(getContext(), File(photoPath), coverView)
    }

    private fun clipPhoto() {
        var loadingString: String = getString(R.string.string_id_photo_clipping)

        showLoading(false, loadingString)

        TaskExecutor.execute(object : TaskExecutor.Task<String>() {
            override fun doInBackground(): String {
                // The rendered bitmap may differ in size from the view, so each clip value is
                // scaled by bitmap size over view size; when both are 1440 wide, a clipX of 180
                // crops from x = 180.
                val bitmap0 = ImageUtil.viewToBitmap(findViewById<ClipMediaLayout>(R.id.clipMediaLayout).moveView)

                val bitmap = Bitmap.createBitmap(bitmap0, (findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipX /
                        findViewById<ClipMediaLayout>(R.id.clipMediaLayout).moveView.width * bitmap0.width).toInt(),
                        (findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipY / findViewById<ClipMediaLayout>(R.id.clipMediaLayout)
                                .moveView.height * bitmap0.height).toInt(),
                        (findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipWidth.toFloat() / findViewById<ClipMediaLayout>(R.id.clipMediaLayout).moveView.width * bitmap0.width).toInt(),
                        (findViewById<ClipMediaLayout>(R.id.clipMediaLayout).clipHeight.toFloat() / findViewById<ClipMediaLayout>(R.id.clipMediaLayout).moveView.height * bitmap0.height).toInt())
                // The current time in milliseconds gives each clip its own file under
                // LanSongFileUtil.ROOT_DIR, unless two clips are saved within the same
                // millisecond.
                val pngPath: String = LanSongFileUtil.ROOT_DIR + "/" + System.currentTimeMillis().toString() + ".jpg"
                ImageUtil.saveBitmap(bitmap, pngPath)
                return pngPath
            }

            // Hands the saved path back to the caller in the result_photo_path extra with
            // RESULT_OK.
            override fun onSuccess(result: String) {
                dismissLoading()
                val intent: Intent = Intent()
                intent.putExtra("result_photo_path", result)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            // On failure the activity stays open, so the user can adjust the crop and try again.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                dismissLoading()
                ToastUtil.showToast(getContext(), R.string.string_id_photo_clip_error)
            }
        })
    }
}
