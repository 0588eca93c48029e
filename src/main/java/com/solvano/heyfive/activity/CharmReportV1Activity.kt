/*
 * Shows a charm report screen, fills it from a network reply or from locally stored profile
 * values, and lets the user save or share a rendered image of it. Callers go through
 * Launcher.start, which stores the topic and the animation choice in shared static fields before
 * onCreate reads them. onCreate starts the fetch with an ActivityHandler, which later receives the
 * fetch outcome and image-save completions on the main thread. Saving and sharing both pass the
 * storage permission check first, render rlCharmReport to a bitmap and use shareFile, whose name
 * is fixed once for each activity instance.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.net.message.Response

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalviza.util.IntentConstants
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PropsService
import com.solvano.heyfive.util.ShareHelper
import com.solvano.heyfive.view.MyToolbarWidget
import com.solvano.heyfive.view.ScreenshotDetector
import com.yanzhenjie.permission.Permission

import java.io.File
import java.lang.ref.WeakReference

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class CharmReportV1Activity : BaseActivity() {
    /**
     * Receives both the report fetch outcome and image-save completions; it is created in onCreate
     * before the first request that is given it.
     */
    private lateinit var myHandler: ActivityHandler
    /**
     * Read by ActivityHandler when a save succeeds: the save buttons set it to true and shareTo
     * sets it to false, so only explicit saves show the saved toast.
     */
    var showSavedToast: Boolean = false
    private var fileBaseName: String = ""
    lateinit var shareFile: File
    /**
     * Sent as the channel field of the share event; each share icon sets its own value before
     * calling shareTo.
     */
    var shareChannel = 1
    /**
     * Stays true while the panel's slide-out animation runs, so repeated taps do not restart that
     * animation.
     */
    private var shareWayHidden = false
    private var heavyTf: Typeface? = null

    companion object Launcher {
        /**
         * These are static, so every instance shares them and they outlast a single launch; the
         * next call to start overwrites them.
         */
        private var topicType = 0
        private var useAnimation: Boolean = true

        fun setTopicType(type: Int) {
            topicType = type
        }

        fun setUseAnimation(use: Boolean) {
            useAnimation = use
        }

        /**
         * onCreate reads the topic and animation flag from the companion, not from the intent, so
         * both must be set before startActivity. A non-Activity context has no task to join, so
         * NEW_TASK is added.
         */
        fun start(context: Context, topic: Int, use: Boolean) {
            val intent = Intent(context, CharmReportV1Activity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            CharmReportV1Activity.setUseAnimation(use)
            CharmReportV1Activity.setTopicType(topic)
            context.startActivity(intent)
        }
    }

    /**
     * The close transition is set after super.finish, and only when the screen was opened with the
     * slide-in.
     */
    override fun finish() {
        super.finish()

        if (useAnimation) {
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_anim)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_charm_report_v1)
        myHandler = ActivityHandler(this)

        // With animation the screen slides in like a modal and shows a close icon; otherwise it
        // uses the normal back icon.
        if (useAnimation) {
            overridePendingTransition(R.anim.activity_open_anim, R.anim.activity_stay)
            findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIcon(R.mipmap.close_black)
        } else {
            findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIcon(R.mipmap.ic_back)
        }

        // The progress indicator stays until ActivityHandler receives message 1081 or 1082; both
        // branches dismiss it.
        showProgress(true)
        ApiRequests.fetchCharmReport(mContext, topicType, myHandler)

        // Built once per instance from the nickname and the current millis. For example, nickname
        // Ann at 1000 gives Ann_CharmReport_1000.png under imageDir, so each opening of the screen
        // gets a new file name.
        fileBaseName = "${AppConfig2.nickname}_CharmReport_${System.currentTimeMillis()}"
        shareFile = File(IntentConstants.imageDir + fileBaseName + ".png")

        // Each font is applied only when it loads; otherwise the layout's default typeface stays.
        heavyTf = PhoneUtils.loadHeavyFont(mContext)
        if (heavyTf != null) {
            findViewById<TextView>(R.id.tvDesignName).typeface = heavyTf
            findViewById<TextView>(R.id.tvCharmReport).typeface = heavyTf
            findViewById<TextView>(R.id.tvDesignWish).typeface = heavyTf
            findViewById<TextView>(R.id.tvDownloadGuide).typeface = heavyTf
        }

        val blackItalicTf = PhoneUtils.loadBlackItalicFont(mContext)
        if (blackItalicTf != null) {
            findViewById<TextView>(R.id.tvDesignScore).typeface = blackItalicTf
        }

        findViewById<MyToolbarWidget>(R.id.myToolbar).setLeftIconClickListener {
            onBackPressed()
        }

        // 微信
        findViewById<ImageView>(R.id.iv_share_wechat).setOnClickListener {
            shareChannel = 1
            shareTo(Wechat.NAME)
        }

        // 微信朋友圈
        findViewById<ImageView>(R.id.iv_share_wechat_moments).setOnClickListener {
            shareChannel = 6
            shareTo(WechatMoments.NAME)
        }

        // QQ
        findViewById<ImageView>(R.id.iv_share_qq).setOnClickListener {
            shareChannel = 3
            shareTo(QQ.NAME)
        }

        // QQ空间
        findViewById<ImageView>(R.id.iv_share_qzone).setOnClickListener {
            shareChannel = 4
            shareTo(QZone.NAME)
        }

        // 微博
        findViewById<ImageView>(R.id.iv_share_weibo).setOnClickListener {
            shareChannel = 2
            shareTo(SinaWeibo.NAME)
        }

        // 保存
        findViewById<ImageView>(R.id.iv_share_save).setOnClickListener {
            // Works like btSave below, but also records channel 5 and closes the share panel.
            if (!hasStoragePermission()) return@setOnClickListener

            shareChannel = 5
            showSavedToast = true
            if (shareFile.exists()) {
                ToastUtils.showShort(R.string.string_id_saved)
            } else {
                saveImage()
            }
            hideShareWay()
        }

        // Tapping the report itself closes the share panel when it is showing.
        findViewById<RelativeLayout>(R.id.rlCharmReport).setOnClickListener {
            val rl = findViewById<LinearLayout>(R.id.ll_share_way_layout)
            if (rl.visibility == View.VISIBLE) {
                hideShareWay()
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            hideShareWay()
        }

        // Reports the share-button event, then slides the channel panel up from the bottom;
        // hideShareWay later takes it away.
        findViewById<Button>(R.id.btShare).setOnClickListener {
            val bodyJson = JSONObject()
            bodyJson.put("scoreId", AppConfig2.scoreId)
            PropsService.getInstance().reportEvent(ActionCodes.charmReportPage, 146,
                    bodyJson.toString())

            findViewById<LinearLayout>(R.id.ll_share_way_layout).visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in)
            findViewById<LinearLayout>(R.id.ll_share_way_layout).startAnimation(animation)
        }

        findViewById<Button>(R.id.btSave).setOnClickListener {
            // Returns at once when permission is not already granted, so after granting, the user
            // must tap again.
            if (!hasStoragePermission()) return@setOnClickListener

            val bodyJson = JSONObject()
            bodyJson.put("scoreId", AppConfig2.scoreId)
            PropsService.getInstance().reportEvent(ActionCodes.charmReportPage, 145,
                    bodyJson.toString())

            showSavedToast = true
            // A file already at shareFile is not rendered again; only the saved toast appears.
            if (shareFile.exists()) {
                ToastUtils.showShort(R.string.string_id_saved)
            } else {
                saveImage()
            }
        }
    }

    /**
     * Paired with onResume, so screenshot detection runs only while this screen is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        ScreenshotDetector.getInstance().unregister(mContext)
    }

    override fun onResume() {
        super.onResume()
        ScreenshotDetector.getInstance().register(mContext, object : ScreenshotDetector.ScreenshotListener {
            override fun onScreenshot(path: String?) {
                cacheScreenshot(path)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setTransparentStatusBar(this, true)
    }

    /**
     * Runs when a screenshot is detected: it logs an event, renders the report layout to a bitmap
     * and passes it to ImageHelper with the screenshot path. A null path or a failed render does
     * nothing.
     */
    private fun cacheScreenshot(path: String?) {
        if (path != null) {
            PropsService.getInstance().logEvent(ActionCodes.charmReportPage, 148, "")

            val rl = findViewById<RelativeLayout>(R.id.rlCharmReport)
            val shareBitmap = ImageUtils.view2Bitmap(rl)
            if (shareBitmap != null) {
                ImageHelper.saveBitmapToFile(shareBitmap, path, myHandler)
            }
        }
    }

    // Returns the current grant state; the request result only arrives later through the callback
    private fun hasStoragePermission(): Boolean {
        val granted = Ref.BooleanRef()
        granted.element = com.yanzhenjie.permission.AndPermission.hasPermission(mContext, *Permission.STORAGE)
        val request = com.yanzhenjie.permission.AndPermission.with(mContext)
        request.permission(Permission.STORAGE)
        request.callback(PermissionCallback(granted))
        request.start()
        return granted.element
    }

    /**
     * Renders the report layout and hands the bitmap, with fileBaseName, to ImageHelper. The
     * handler's successWhat branch then scans shareFile and may show the toast.
     */
    private fun saveImage() {
        val rl = findViewById<RelativeLayout>(R.id.rlCharmReport)
        val shareBitmap = ImageUtils.view2Bitmap(rl)
        if (shareBitmap != null) {
            ImageHelper.saveBitmapToCache(shareBitmap, fileBaseName, myHandler)
        }
    }

    /**
     * Fallback content from locally stored profile values, used when the fetch yields no
     * Response.Info; the wish line is fixed text.
     */
    private fun bindDesign() {
        findViewById<TextView>(R.id.tvDesignName).text = AppConfig2.nickname
        findViewById<TextView>(R.id.tvDesignScore).text = AppConfig2.charmScore.toString()
        findViewById<TextView>(R.id.tvDesignWish).text = "生活永远美味多滋\n因为我可盐可甜"
        ImageLoader.loadUrlIfValid(mContext, ImageHelper.getFullUrl(AppConfig2.avatarUrl),
                findViewById<ImageView>(R.id.ivDesignAvatar))
    }

    private fun updateDesign(info: Response.Info) {
        findViewById<TextView>(R.id.tvDesignName).text = info.name
        findViewById<TextView>(R.id.tvDesignTitle).text = info.label
        findViewById<TextView>(R.id.tvDesignWish).text = info.summary
        findViewById<TextView>(R.id.tvDesignScore).text = info.score.toString()
        // When present, the first tag is used as the image URL in place of the user's avatar.
        if (info.tags != null && info.tags.isNotEmpty()) {
            ImageLoader.loadUrlIfValid(mContext, ImageHelper.getFullUrl(info.tags[0]),
                    findViewById<ImageView>(R.id.ivDesignAvatar))
        } else {
            ImageLoader.loadUrlIfValid(mContext, ImageHelper.getFullUrl(AppConfig2.avatarUrl),
                    findViewById<ImageView>(R.id.ivDesignAvatar))
        }
    }

    /**
     * Order matters: showSavedToast is cleared before saving so a save completion during a share
     * shows no toast, and the image is shared only if shareFile exists at the second check.
     */
    private fun shareTo(channelString: String) {
        if (hasStoragePermission()) {
            val bodyJson = JSONObject()
            bodyJson.put("scoreId", AppConfig2.scoreId)
            bodyJson.put("channel", shareChannel)
            PropsService.getInstance().reportEvent(ActionCodes.charmReportPage, 147,
                    bodyJson.toString())

            showSavedToast = false
            if (!shareFile.exists()) {
                ToastUtils.showShort(R.string.please_wait_a_moment)
                saveImage()
            }

            if (shareFile.exists()) {
                ShareHelper.shareImage(channelString, shareFile.path)
            }
            hideShareWay()
        }
    }

    /**
     * Visibility becomes GONE only when the slide-out ends, so the panel stays drawn during the
     * animation.
     */
    private fun hideShareWay() {
        if (shareWayHidden) return
        shareWayHidden = true

        val animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out)
        findViewById<LinearLayout>(R.id.ll_share_way_layout).startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.ll_share_way_layout).visibility = View.GONE
                shareWayHidden = false
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; a message that arrives after it is collected is dropped.
     */
    class ActivityHandler(context: CharmReportV1Activity) : Handler() {
        private var activityRef: WeakReference<CharmReportV1Activity> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return

            super.handleMessage(msg)
            // After an image save completes, the media scanner is told about shareFile so the
            // image is picked up by the system's media index.
            if (msg.what == ImageHelper.successWhat) {
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(activity.shareFile)
                scanIntent.data = uri
                activity.mContext.sendBroadcast(scanIntent)

                if (activity.showSavedToast) {
                    ToastUtils.showShort(R.string.string_id_saved)
                }
            } else if (msg.what == 1081) {
                activity.dismissProgress()
                val logicResp = msg.obj
                if (logicResp is Response.Info) {
                    activity.updateDesign(logicResp)
                } else {
                    activity.bindDesign()
                }
            } else if (msg.what == 1082) {
                activity.dismissProgress()
                activity.bindDesign()
            }
        }
    }
}
