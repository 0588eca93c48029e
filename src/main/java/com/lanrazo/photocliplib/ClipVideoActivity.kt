/*
 * Lets the user choose a one-second window of a video and a square crop region, then builds a GIF
 * that plays those frames forward and then backward. onCreate checks the path extra and probes the
 * file with MediaInfo before setupPlayback wires everything else. setupPlayback connects the
 * editor progress label, a 50 ms loop that keeps MediaPlayer near the window, a TextureView scaled
 * to the screen width, and a thumbnail strip. The strip is filled by a background extraction and
 * polled every 500 ms, and scrolling it sets clipTime. Preview stops the player and the thumbnail
 * job, waits for `processing` to clear, then runs createGif; finish returns a copy of the GIF as
 * the result.
 */
package com.lanrazo.photocliplib

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansosdk.videoeditor.LanSongFileUtil
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor
import com.lansosdk.videoeditor.onVideoEditorProgressListener
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.ToastUtil

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_clip_video.*

import java.io.File

class ClipVideoActivity : BaseActivity() {

    companion object {
        /**
         * Thumbnails sampled per second of video, so the strip holds duration × 2 cells; a 7.5 s
         * video gives 15.
         */
        private const val FREAM_COUNT_IN_SECOND = 2
    }

    init {
        // Runs when the instance is built, before the property initializers declared below
        // (frameDir among them), so it points LanSongFileUtil at a new timestamp-named folder
        // under ROOT_DIR first.
        LanSongFileUtil.setFileDir("${LanSongFileUtil.ROOT_DIR}/${System.currentTimeMillis()}")
    }

    val player: MediaPlayer = MediaPlayer()
    var videoPath: String? = null
        private set
    val videoEditor = VideoEditor()

    lateinit var mediaInfo: MediaInfo
    var frameTimer: Disposable? = null
        private set
    private var previewTimer: Disposable? = null
    /**
     * Written by the thumbnail extraction callbacks and read by generateGif's wait loop and the
     * progress listener, which can be on different threads.
     */
    @Volatile
    var processing = false
    /**
     * One slot per thumbnail; null is a placeholder until that JPEG exists. The list is shared
     * with ClipFrameAdapter, so each change is followed by notifyDataSetChanged.
     */
    val frames = ArrayList<File?>()
    var frameAdapter: ClipFrameAdapter? = null
        private set
    var loadingView: TextView? = null
        private set
    /**
     * Percent already finished by completed editor steps; each step adds a third when it reports
     * 100, and generateGif resets it to 0.
     */
    var progress = 0f
    /**
     * Start of the one-second window in milliseconds, set when the thumbnail strip stops
     * scrolling.
     */
    var clipTime = 0
    var gifPath: String? = null
    /**
     * Pixel width of one thumbnail cell, resolved from dp50 in onCreate and used to turn strip
     * offsets into time.
     */
    var frameWidth = 0f
        private set

    val frameDir = LanSongFileUtil.getCreateFileDir("/${System.currentTimeMillis()}")
    /**
     * Used both to extract GIF source frames and to encode the GIF; a one-second cut yields about
     * 8 frames, which the reverse copy doubles to 16.
     */
    private val frameRate = 8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_clip_video)
        frameWidth = resources.getDimension(R.dimen.dp50)

        tv_cancel.setOnClickListener {
            onBackPressed()
        }

        bt_preview.setOnClickListener {
            generateGif()
        }

        bt_finish.setOnClickListener {
            // Copies the generated GIF to a new timestamp-named file directly under ROOT_DIR and
            // returns that path under result_photo_path.
            val path = "${LanSongFileUtil.ROOT_DIR}/${System.currentTimeMillis()}.gif"
            LanSongFileUtil.copyFile(gifPath, path)
            val intent = Intent()
            intent.putExtra("result_photo_path", path)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        iv_back.setOnClickListener {
            hidePreview()
        }

        videoPath = intent.getStringExtra("intent_clip_video_path")
        // A missing or empty path extra shows an error toast and closes the screen before anything
        // reads the file.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(getContext(), R.string.string_id_clip_file_error)
            finish()
            return
        }

        mediaInfo = MediaInfo(videoPath)
        if (!mediaInfo.prepare()) {
            finish()
            ToastUtil.showToast(getContext(), getString(R.string.string_id_clip_file_error))
            return
        }

        // Runs only after a successful prepare, because the view sizes and the strip length depend
        // on mediaInfo's width, height and aDuration.
        setupPlayback()
    }

    private fun generateGif() {
        // The loading label starts at "0" and is then updated by the progress listener set in
        // setupPlayback.
        loadingView = showLoading(false, getString(R.string.string_id_video_loading, "0"))
        RxJavaUtil.run(object : RxJavaUtil.AsyncListener<String> {
            override fun onError(error: Throwable) {
                error.printStackTrace()
                dismissLoading()
                ToastUtil.showToast(getContext(), getString(R.string.string_id_video_edit_error))
            }

            override fun doInBackground(): String {
                // Resets progress, pauses playback, stops thumbnail polling and cancels any
                // running editor command. It then waits in 50 ms steps until the extraction's
                // onFinish or onError clears processing, so createGif reuses videoEditor only
                // after that job and its progress updates have ended.
                progress = 0f
                player.pause()
                frameTimer?.dispose()
                videoEditor.cancel()
                while (processing) {
                    Thread.sleep(50)
                }
                return createGif()
            }

            override fun onFinish(result: String) {
                dismissLoading()
                // An empty string is createGif's failure result, returned when no frames were
                // extracted.
                if (!TextUtils.isEmpty(result)) {
                    gifPath = result
                    showPreview()
                    ImageLoader.loadUrlIfValid(getContext(), result, iv_preview)
                } else ToastUtil.showToast(getContext(), getString(R.string.string_id_video_edit_error))
            }
        })
    }

    /**
     * Cuts one second from clipTime, extracts frames at frameRate with the size from getScaledSize
     * (limit 1080), crops each frame to the on-screen square and encodes the GIF. Each of n frames
     * is saved twice, at index+1 and at 2n−index; with n = 8, frame 0 lands at 1 and 16 and frame
     * 7 at 8 and 9, giving a forward then backward sequence. The names from formatIndex have to
     * match the encoder's gif_%05d.jpeg pattern.
     */
    private fun createGif(): String {
        //裁切1s动图
        val clipPath = videoEditor.executeCutVideoExact(videoPath, clipTime / 1000f, 1f)
        //缩放尺寸
        val size = ImageUtil.getScaledSize(mediaInfo.width, mediaInfo.height, 1080)
        //转jpeg顺序帧
        val bmpDir = LanSongFileUtil.getCreateFileDir("/${System.currentTimeMillis()}")
        // Extracts into a fresh directory so the listing below sees only this clip's frames.
        videoEditor.executeExtractFrame(clipPath, frameRate, size[0], size[1], "${bmpDir}/gif_%05d.jpeg")

        val gifPicDir = LanSongFileUtil.getCreateFileDir("/${System.currentTimeMillis()}")

        // Sorting by path keeps the zero-padded frame numbers in time order.
        val bmpFileList = File(bmpDir).listFiles().sorted()
        if (bmpFileList.isEmpty()) return ""

        //裁切
        for ((index, bmpFile) in bmpFileList.withIndex()) {
            val sourceBitmap = BitmapFactory.decodeFile(bmpFile.absolutePath)
            // The crop is recomputed from each decoded frame's own size.
            val array = computeCropRect(sourceBitmap.width, sourceBitmap.height)
            val clipBitmap = Bitmap.createBitmap(sourceBitmap, array[0], array[1], array[2], array[3])

            //save
            ImageUtil.saveBitmap(clipBitmap, "${gifPicDir}/${ImageUtil.formatIndex(index + 1)}")

            //copy
            ImageUtil.saveBitmap(clipBitmap, "${gifPicDir}/${ImageUtil.formatIndex(bmpFileList.size * 2 - index)}")
        }

        //正序+反序的JPEG序列转GIF
        return videoEditor.executeConvertBmpToGif("${gifPicDir}/gif_%05d.jpeg", frameRate)
    }

    private fun showPreview() {
        rl_preview.visibility = View.VISIBLE
        player.pause()
    }

    private fun hidePreview() {
        rl_preview.visibility = View.GONE
        player.start()
    }

    private fun setupPlayback() {
        // Each of createGif's three editor commands (cut, extract, convert) counts as a third. For
        // example, the second step at 50% gives pro = 16, and the label shows (33.33 + 16) → 49.
        // Updates are ignored while processing is set, so thumbnail extraction never moves this
        // label.
        videoEditor.setOnProgessListener(object : onVideoEditorProgressListener {
            override fun onProgress(v: VideoEditor, percent: Int) {
                if (processing) return
                //每个编辑步骤占总进度的三分之一
                val pro = (percent / 100.0f * 33.333332f).toInt()
                loadingView?.text = getString(R.string.string_id_video_loading, (progress + pro).toInt().toString())
                if (percent == 100) progress += 33.333332f
            }
        })

        // Every 50 ms while playing, seeks back to clipTime when the position reaches clipTime +
        // 1000 or falls below clipTime − 1000; with clipTime 3000, positions 2000–3999 play on and
        // 4000 jumps back to 3000.
        previewTimer = RxJavaUtil.loop(50, object : RxJavaUtil.LoopListener {
            override fun onExecute() {
                if (player.isPlaying) {
                    if (player.currentPosition >= this@ClipVideoActivity.clipTime + 1000.0f || player.currentPosition < this@ClipVideoActivity.clipTime - 1000.0f) {
                        player.seekTo(this@ClipVideoActivity.clipTime)
                    }
                }
            }

            override fun onError() {
            }

            override fun takeWhile(): Boolean = true
        })
        setupTextureView()
        setupFrameStrip()
    }

    /**
     * Sizes the video so its shorter side equals the screen width and centres it over the crop
     * square. On a 1080 px screen, a 720×1280 video (ratio 0.5625) becomes 1080×1920 with y =
     * clipTop − 420; a landscape video keeps height 1080 and is shifted left by half its extra
     * width.
     */
    private fun setupTextureView() {
        val textureView = TextureView(getContext())
        val ratio = mediaInfo.width.toFloat() / mediaInfo.height.toFloat()
        val screenWidth = ImageUtil.getScreenWidth(getContext())
        val layoutParams: FrameLayout.LayoutParams
        if (mediaInfo.width < mediaInfo.height) {
            layoutParams = FrameLayout.LayoutParams(screenWidth, (screenWidth / ratio).toInt())
            textureView.x = 0f
            textureView.y = clipMediaLayout.clipTop - (layoutParams.height - screenWidth) / 2
        } else {
            layoutParams = FrameLayout.LayoutParams((screenWidth * ratio).toInt(), screenWidth)
            textureView.x = -(layoutParams.width - screenWidth) / 2.0f
            textureView.y = clipMediaLayout.clipTop
        }

        textureView.layoutParams = layoutParams
        clipMediaLayout.attachMoveView(textureView)

        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean = false

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                // The player is prepared only once a surface exists to render into.
                preparePlayer(surface!!)
            }
        }

        // Makes the GIF preview square at the screen width.
        iv_preview.layoutParams.height = screenWidth
    }

    /**
     * Fills the strip with placeholders, tracks scrolling to set clipTime, and extracts thumbnails
     * at 2 per second (getScaledSize limit 100) into frameDir in the background.
     */
    private fun setupFrameStrip() {
        //每秒两帧，先放占位
        for (i in 1..(mediaInfo.aDuration * FREAM_COUNT_IN_SECOND).toInt()) frames.add(null)

        val layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        rv_frame.layoutManager = layoutManager
        frameAdapter = ClipFrameAdapter(getContext(), frames)
        rv_frame.adapter = frameAdapter
        // At either end of the list, the frameClipView bounds are fed the first cell's offset or
        // the last cell's right edge.
        rv_frame.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    val firstView = layoutManager.findViewByPosition(0)
                    if (firstView != null) frameClipView.setLeftStart(frameClipView.getClipX() + firstView.x)
                } else if (layoutManager.findLastVisibleItemPosition() == frames.size - 1) {
                    val lastView = layoutManager.findViewByPosition(frames.size - 1)
                    if (lastView != null) frameClipView.setRightEnd(lastView.x + frameWidth)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val pos = layoutManager.findFirstVisibleItemPosition()
                    val view = layoutManager.findViewByPosition(pos)
                    if (view != null) {
                        // start is the strip offset in pixels under the clip box's left edge. With
                        // frameWidth 150, pos 4, view.x −30 and clip x 100, start = 600 + 100 + 30
                        // = 730. With 20 frames, percent = 730 / 3000 ≈ 0.243, so clipTime = 2433
                        // ms for a 10 s video.
                        val start = if (pos == 0) pos * frameWidth - view.x else pos * frameWidth + frameClipView.getClipX() - view.x
                        val percent = start / (frames.size * frameWidth)
                        clipTime = (percent * mediaInfo.aDuration * 1000).toInt()
                        player.seekTo(clipTime)
                    }
                }
            }
        })

        RxJavaUtil.run(object : RxJavaUtil.AsyncListener<String> {
            override fun onError(error: Throwable) {
                processing = false
                frameTimer?.dispose()
            }

            override fun doInBackground(): String {
                // Held true for the whole extraction so generateGif can wait on it and the
                // progress listener stays quiet.
                processing = true
                val size = ImageUtil.getScaledSize(mediaInfo.width, mediaInfo.height, 100)
                return if (videoEditor.executeExtractFrame(videoPath, FREAM_COUNT_IN_SECOND.toFloat(), size[0], size[1], "${frameDir}/frame_%05d.jpeg"))
                    frameDir
                else ""
            }

            // Stops polling and replaces placeholders and partial results with the final sorted
            // file list.
            override fun onFinish(path: String) {
                processing = false
                frameTimer?.dispose()
                if (!TextUtils.isEmpty(path)) {
                    frames.clear()
                    frames.addAll(File(path).listFiles().sorted())
                    frameAdapter?.notifyDataSetChanged()
                }
            }
        })

        // While extraction runs, copies whatever JPEGs already exist into frames every 500 ms so
        // thumbnails appear progressively.
        frameTimer = RxJavaUtil.loop(500, object : RxJavaUtil.LoopListener {
            override fun onExecute() {
                val fileList = File(frameDir).listFiles().sorted()
                for (i in 0..(fileList.size - 1)) {
                    // Overwrites placeholders by index and appends files beyond the current size.
                    if (i < frames.size) frames[i] = fileList[i] else frames.add(fileList[i])
                }
                frameAdapter?.notifyDataSetChanged()
            }

            override fun onError() {

            }

            override fun takeWhile(): Boolean = true
        })
    }

    override fun onBackPressed() {
        // Back first closes an open preview, which also resumes playback.
        if (rl_preview.visibility == View.VISIBLE) {
            hidePreview()
        } else super.onBackPressed()
    }

    /**
     * Cancels any editor command, deletes DEFAULT_DIR, releases the player and disposes both
     * loops.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoEditor.cancel()
        LanSongFileUtil.deleteDir(File(LanSongFileUtil.DEFAULT_DIR))
        player.stop()
        player.release()
        frameTimer?.dispose()
        previewTimer?.dispose()
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player.start()
    }

    /**
     * Maps the crop box from moveView coordinates to source pixels by proportion, in the x, y,
     * width, height order createBitmap takes. For a moveView of 1080×1920 with clipY 420,
     * clipHeight 1080 and a 720×1280 frame, y = 280 and height = 720.
     */
    private fun computeCropRect(sourceWidth: Int, sourceHeight: Int): Array<Int> {
        val moveView = clipMediaLayout.moveView
        val moveWidth = moveView.width
        val moveHeight = moveView.height
        val x = clipMediaLayout.clipX / moveWidth * sourceWidth.toFloat()
        val y = clipMediaLayout.clipY / moveHeight * sourceHeight.toFloat()
        val width = clipMediaLayout.clipWidth.toFloat() / moveWidth * sourceWidth.toFloat()
        val height = clipMediaLayout.clipHeight.toFloat() / moveHeight * sourceHeight.toFloat()
        return arrayOf(x.toInt(), y.toInt(), width.toInt(), height.toInt())
    }

    /**
     * Configures a looping player on the texture and starts it once asynchronous preparation
     * finishes; any exception is only printed.
     */
    private fun preparePlayer(surface: SurfaceTexture) {
        try {
            player.setDataSource(videoPath)
            player.setSurface(Surface(surface))
            player.setLooping(true)
            player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    player.start()
                }
            })
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
