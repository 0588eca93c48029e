/*
 * Shows a user's charm score report and lets them save it as an image or share it to social
 * platforms, logging each action through PropsService. onCreate starts the report fetch and wires
 * up the buttons. Results come back as messages to ReportHandler, which fills the views either
 * from the response or from AppConfig2 values. Saving and sharing both render rlCharmReport to a
 * bitmap after revealing the QR code and download hint, and the handler hides those again when
 * ImageHelper reports success or failure. showResultToast and shareChannel are read by
 * ReportHandler, so each action sets them before it starts a capture.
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

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ImageUtils
import app.net.message.Response
import com.jalviza.util.IntentConstants
import com.solvano.base.util.DimenUtils
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PropsService
import com.solvano.heyfive.util.ShareHelper
import com.solvano.heyfive.view.ScreenshotDetector
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionListener

import java.io.File
import java.lang.ref.WeakReference

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * 颜值报告：展示用户颜值评分与称号，并支持保存和分享
 */
class CharmReportActivity : BaseActivity() {

    companion object {
        /**
         * This is held in the companion as a fallback for onCreate when the starting intent carries
         * no report type.
         */
        private var reportType: Int = 0

        fun setReportType(type: Int) {
            reportType = type
        }

        /** 该标志目前不产生任何作用 */
        fun setNoOpFlag(flag: Boolean) {}

        /**
         * Writes the type both to the companion field and to the intent extra; onCreate reads the
         * extra and uses the companion value only as its default. Android requires
         * FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
         * Activity, hence the check.
         */
        fun start(context: Context, reportType: Int, noOpFlag: Boolean) {
            val intent = Intent(context, CharmReportActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            setNoOpFlag(noOpFlag)
            setReportType(reportType)
            intent.putExtra("reportType", reportType)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned once in onCreate and used as the base name for the cached bitmap, so every capture
     * in one activity instance targets the same file.
     */
    private var fileName = ""

    /** true表示由保存按钮触发，需要提示保存结果 */
    var showResultToast: Boolean = false

    /** 1微信 2新浪微博 3qq 4qq空间 5保存 6微信朋友圈 */
    var shareChannel = 1

    /**
     * Created first in onCreate because the report fetch and every capture post their results to
     * it.
     */
    private lateinit var handler: ReportHandler

    private var typeface: Typeface? = null

    /**
     * Guards against restarting the slide-out while it is still running, for example when the
     * close icon is tapped twice.
     */
    private var shareWayHiding = false

    /** 动画结束隐藏分享方式布局 */
    private fun hideShareWay() {
        if (!shareWayHiding) {
            shareWayHiding = true
            val outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out)
            val layout = findViewById<LinearLayout>(R.id.ll_share_way_layout)
            layout.startAnimation(outAnim)
            // The end callback sets the panel to GONE and clears the guard, so the next
            // hideShareWay call can animate again.
            outAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<LinearLayout>(R.id.ll_share_way_layout).visibility = View.GONE
                    shareWayHiding = false
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
    }

    /** 权限申请回调 */
    internal class PermissionCallback(private val granted: Ref.BooleanRef) : PermissionListener {
        override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
            granted.element = true
        }

        override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
            granted.element = false
            ToastUtils.showLong("请在系统设置里面允许hey five存储权限，否则无法保存和分享图片")
        }
    }

    /**
     * Starts from the current hasPermission result and always launches the AndPermission request.
     * It returns whatever the ref holds at return time, so the callback changes the answer only if
     * it runs before start() returns. Callers skip their action when this returns false.
     */
    private fun requestStoragePermission(): Boolean {
        val granted = Ref.BooleanRef()
        granted.element = AndPermission.hasPermission(getActivity(), *Permission.STORAGE)

        val priority = AndPermission.with(getActivity())
        priority.permission(Permission.STORAGE)
        priority.callback(PermissionCallback(granted))
        priority.start()

        return granted.element
    }

    /**
     * Set in onCreate from fileName. Whether this file exists decides if save and share must
     * render a new bitmap or can reuse the existing one.
     */
    lateinit var shareFile: File

    /** 生成图片并保存 */
    private fun captureAndSave() {
        // The QR code and download hint are made visible before view2Bitmap so that they appear in
        // the saved image; ReportHandler hides them again.
        val ivQrcode = findViewById<ImageView>(R.id.ivQrcode)
        ivQrcode.visibility = View.VISIBLE
        val tvDownload = findViewById<TextView>(R.id.tvDownloadGuide)
        tvDownload.visibility = View.VISIBLE

        val rlCharmReport = findViewById<RelativeLayout>(R.id.rlCharmReport)
        val screenBitmap = ImageUtils.view2Bitmap(rlCharmReport)
        // If no bitmap is produced, nothing is saved and no message is posted, so ReportHandler
        // does not run for this capture.
        if (screenBitmap != null) {
            ImageHelper.saveBitmapToCache(screenBitmap, fileName, handler)
        }
    }

    override fun finish() {
        super.finish()
        // Pairs with the open transition in onCreate, so the screen closes with the reverse of the
        // animation it opened with.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_close_anim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_report)

        handler = ReportHandler(this)

        AppConfig2.charmReportShown = true

        overridePendingTransition(R.anim.activity_open_anim, R.anim.activity_stay)

        // The dialog is dismissed by ReportHandler when message 1081 or 1082 arrives.
        showLoadingDialog(true)

        // 请求颜值评分数据
        ApiRequests.fetchCharmReport(getActivity(), intent.getIntExtra("reportType", reportType), handler)

        // 镜像头像（垂直翻转）
        val ivMirror = findViewById<ImageView>(R.id.ivMirrorAvatar)
        // A scaleY of -1 flips the image vertically, giving the reflected look below the avatar.
        ivMirror.scaleY = -1f
        ivMirror.scaleX = 1f
        val reportWidth = DimenUtils.getScreenWidth(getActivity())
        // Keeps a 3.75:4.8 width-to-height ratio; for example, a 1080 px screen gives 1080 × 4.8 /
        // 3.75 = 1382.4, which truncates to 1382 px.
        val mirrorHeight = (reportWidth * 4.8f / 3.75f).toInt()
        ivMirror.layoutParams = RelativeLayout.LayoutParams(reportWidth, mirrorHeight).apply {
            // The top margin is the avatar area height minus mirrorHeight, usually negative. This
            // pulls the view up so its bottom edge lines up with the bottom of the avatar area.
            setMargins(0, DimenUtils.getDimensionPixelSize(getActivity(), R.dimen.charm_report_top_avatar_height) - mirrorHeight, 0, 0)
        }

        val ivMirror2 = findViewById<ImageView>(R.id.ivMirrorAvatar2)
        ivMirror2.scaleY = -1f
        ivMirror2.scaleX = 1f
        // Only the height is changed here, so ivMirrorAvatar2 keeps the rest of its layout
        // parameters from the XML.
        ivMirror2.layoutParams.height = mirrorHeight

        // 文件名用于保存和分享
        fileName = AppConfig2.nickname + "_CharmReport_" + System.currentTimeMillis()
        // The file resolves to imageDir + "<nickname>_CharmReport_<millis>.png", so each new
        // activity instance gets its own file.
        shareFile = File(IntentConstants.imageDir + fileName + ".png")

        // 字体设置
        typeface = PhoneUtils.loadHeavyFont(getActivity())
        // Each font is applied only if it loaded; otherwise the text views keep their default
        // typeface.
        typeface?.let { tf ->
            findViewById<TextView>(R.id.tvDesignName).typeface = tf
            findViewById<TextView>(R.id.tvDesignTitle).typeface = tf
            findViewById<TextView>(R.id.tvDownloadGuide).typeface = tf
        }
        val typeface2 = PhoneUtils.loadBlackItalicFont(getActivity())
        if (typeface2 != null) {
            findViewById<TextView>(R.id.tvDesignScore).typeface = typeface2
        }

        // 返回键
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        // 分享到微信
        findViewById<ImageView>(R.id.iv_share_wechat).setOnClickListener {
            shareChannel = 1
            shareToPlatform(Wechat.NAME)
        }

        // 分享到微信朋友圈
        findViewById<ImageView>(R.id.iv_share_wechat_moments).setOnClickListener {
            shareChannel = 6
            shareToPlatform(WechatMoments.NAME)
        }

        // 分享到QQ
        findViewById<ImageView>(R.id.iv_share_qq).setOnClickListener {
            shareChannel = 3
            shareToPlatform(QQ.NAME)
        }

        // 分享到QQ空间
        findViewById<ImageView>(R.id.iv_share_qzone).setOnClickListener {
            shareChannel = 4
            shareToPlatform(QZone.NAME)
        }

        // 分享到微博
        findViewById<ImageView>(R.id.iv_share_weibo).setOnClickListener {
            shareChannel = 2
            shareToPlatform(SinaWeibo.NAME)
        }

        // 保存图片
        findViewById<ImageView>(R.id.iv_share_save).setOnClickListener {
            // The save icon marks channel 5 and asks for a result toast. If the image already
            // exists, it shows the saved message without rendering again. It then closes the share
            // panel.
            if (requestStoragePermission()) {
                shareChannel = 5
                showResultToast = true
                if (shareFile.exists()) {
                    ToastUtils.showShort(R.string.string_id_saved)
                } else {
                    captureAndSave()
                }
                hideShareWay()
            }
        }

        // 分享列表显示时点击报告区域将其隐藏
        findViewById<RelativeLayout>(R.id.rlCharmReport).setOnClickListener {
            // Taps on the report close the share panel only while it is visible, so ordinary taps
            // do nothing.
            val layout = findViewById<LinearLayout>(R.id.ll_share_way_layout)
            if (layout.visibility == View.VISIBLE) {
                hideShareWay()
            }
        }

        // 关闭分享列表
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { hideShareWay() }

        // 分享按钮
        findViewById<Button>(R.id.btShare).setOnClickListener {
            // Logs action 146 with the scoreId before the share panel slides in.
            val props = JSONObject()
            props.put("scoreId", AppConfig2.scoreId)
            PropsService.getInstance().reportAction(
                ActionCodes.charmReportPage,
                146,
                props.toString()
            )

            val layout = findViewById<LinearLayout>(R.id.ll_share_way_layout)
            // The panel is made visible before the slide-in starts so that the animation is drawn.
            layout.visibility = View.VISIBLE
            val inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in)
            findViewById<LinearLayout>(R.id.ll_share_way_layout).startAnimation(inAnim)
        }

        // 保存按钮
        findViewById<Button>(R.id.btSave).setOnClickListener {
            // Unlike the save icon, this button leaves shareChannel unchanged and does not touch
            // the share panel; it logs action 145 instead.
            if (requestStoragePermission()) {
                val props = JSONObject()
                props.put("scoreId", AppConfig2.scoreId)
                PropsService.getInstance().reportAction(
                    ActionCodes.charmReportPage,
                    145,
                    props.toString()
                )

                showResultToast = true
                if (shareFile.exists()) {
                    ToastUtils.showShort(R.string.string_id_saved)
                } else {
                    captureAndSave()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here and registering in onResume means screenshots are watched only while
        // this screen is in the foreground.
        ScreenshotDetector.getInstance().unregister(getActivity())
    }

    override fun onResume() {
        super.onResume()
        ScreenshotDetector.getInstance().register(getActivity(), object : ScreenshotDetector.ScreenshotListener {
            override fun onScreenshot(path: String?) {
                showQrCode(path)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setTransparentStatusBar(this, false)
    }

    /** 截图后显示二维码并保存到截图路径 */
    private fun showQrCode(path: String?) {
        // A null path is ignored. Otherwise action 148 is logged and the report, with the QR code
        // shown, is written over the screenshot file.
        if (path != null) {
            PropsService.getInstance()
                .reportEvent(ActionCodes.charmReportPage, 148, "")

            val ivQrcode = findViewById<ImageView>(R.id.ivQrcode)
            ivQrcode.visibility = View.VISIBLE
            val tvDownload = findViewById<TextView>(R.id.tvDownloadGuide)
            tvDownload.visibility = View.VISIBLE

            val rlCharmReport = findViewById<RelativeLayout>(R.id.rlCharmReport)
            val screenBitmap = ImageUtils.view2Bitmap(rlCharmReport)
            if (screenBitmap != null) {
                // ReportHandler still gets a success or failure message, and whether it toasts
                // depends on the showResultToast value left by the last save or share.
                ImageHelper.saveBitmapToFile(screenBitmap, path, handler)
            }
        }
    }

    /** 分享到各平台 */
    private fun shareToPlatform(platform: String) {
        // Logs action 147 with the scoreId and the channel number that the click handler set just
        // before.
        if (requestStoragePermission()) {
            val props = JSONObject()
            props.put("scoreId", AppConfig2.scoreId)
            props.put("channel", shareChannel)
            PropsService.getInstance()
                .reportAction(ActionCodes.charmReportPage, 147, props.toString())

            // Set to false so that ReportHandler stays silent about the save that sharing
            // triggers.
            showResultToast = false

            // Existence is checked twice: the share goes ahead only if the file exists at the
            // second check, after captureAndSave has run.
            if (!shareFile.exists()) {
                ToastUtils.showShort(R.string.please_wait_a_moment)
                captureAndSave()
            }

            if (shareFile.exists()) {
                ShareHelper.shareImage(platform, shareFile.path)
            }

            hideShareWay()
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates it, which is the main thread here
     * because onCreate creates it. The weak reference lets a finished activity be collected while
     * messages are still pending.
     */
    class ReportHandler(activity: CharmReportActivity) : Handler() {
        private val activityRef: WeakReference<CharmReportActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            // Messages that arrive after the activity has been collected are dropped.
            val activity = activityRef.get() ?: return
            super.handleMessage(msg)

            when (msg.what) {
                // On failure the QR code and hint are hidden again, and an error toast appears
                // only for save actions.
                ImageHelper.failWhat -> {
                    val ivQrcode = activity.findViewById<ImageView>(R.id.ivQrcode)
                    ivQrcode.visibility = View.INVISIBLE
                    val tvDownload = activity.findViewById<TextView>(R.id.tvDownloadGuide)
                    tvDownload.visibility = View.INVISIBLE

                    if (activity.showResultToast) {
                        ToastUtils.showShort("保存失败，请重试")
                    }
                }

                ImageHelper.successWhat -> {
                    val ivQrcode = activity.findViewById<ImageView>(R.id.ivQrcode)
                    ivQrcode.visibility = View.INVISIBLE
                    val tvDownload = activity.findViewById<TextView>(R.id.tvDownloadGuide)
                    tvDownload.visibility = View.INVISIBLE

                    // Broadcasts a media scan for shareFile so that the saved image can show up in
                    // the system gallery; the saved toast appears only for save actions.
                    val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    scanIntent.data = Uri.fromFile(activity.shareFile)
                    activity.getActivity().sendBroadcast(scanIntent)

                    if (activity.showResultToast) {
                        ToastUtils.showShort(R.string.string_id_saved)
                    }
                }

                // When msg.obj is a Response.Info, the screen shows the server data. Any other
                // object falls back to the locally stored profile.
                1081 -> {
                    activity.dismissLoadingDialog()
                    val response = msg.obj
                    if (response is Response.Info) {
                        activity.bindDesignData(response)
                    } else {
                        activity.refreshDesignInfo()
                    }
                }

                // This code carries no data, so the screen shows the locally stored profile.
                1082 -> {
                    activity.dismissLoadingDialog()
                    activity.refreshDesignInfo()
                }
            }
        }
    }

    /** 刷新设计者信息（从本地AppConfig2获取） */
    private fun refreshDesignInfo() {
        // Fills the name, score and avatar from AppConfig2 and leaves tvDesignTitle unchanged; the
        // two mirror views get a blurred copy of the avatar.
        findViewById<TextView>(R.id.tvDesignName).text = AppConfig2.nickname
        findViewById<TextView>(R.id.tvDesignScore).text = AppConfig2.charmScore.toString()
        ImageLoader.loadUrlIfValid(getActivity(), ImageHelper.getFullUrl(AppConfig2.avatarUrl),
            findViewById<ImageView>(R.id.ivDesignAvatar))
        ImageLoader.loadUrlBlur(getActivity(), ImageHelper.getFullUrl(AppConfig2.avatarUrl),
            findViewById<ImageView>(R.id.ivMirrorAvatar),
            AppConfig.sizeLarge.toInt(), AppConfig.defaultRectPictureRes)
        ImageLoader.loadUrlBlur(getActivity(), ImageHelper.getFullUrl(AppConfig2.avatarUrl),
            findViewById<ImageView>(R.id.ivMirrorAvatar2),
            AppConfig.sizeLarge.toInt(), AppConfig.defaultRectPictureRes)
    }

    /** 绑定API返回的颜值评分数据 */
    private fun bindDesignData(data: Response.Info) {
        findViewById<TextView>(R.id.tvDesignName).text = data.name
        findViewById<TextView>(R.id.tvDesignTitle).text = data.label
        findViewById<TextView>(R.id.tvDesignScore).text = data.score.toString()
        // Uses the first tag as the avatar URL when tags is non-empty, so tags ["a.jpg", "b.jpg"]
        // give "a.jpg"; otherwise it uses the stored profile avatar.
        val avatarUrl = if (data.tags.isNullOrEmpty()) AppConfig2.avatarUrl else data.tags!![0]
        ImageLoader.loadUrlIfValid(getActivity(), ImageHelper.getFullUrl(avatarUrl),
            findViewById<ImageView>(R.id.ivDesignAvatar))
        ImageLoader.loadUrlBlur(getActivity(), ImageHelper.getFullUrl(avatarUrl),
            findViewById<ImageView>(R.id.ivMirrorAvatar),
            AppConfig.sizeLarge.toInt(), AppConfig.defaultRectPictureRes)
        ImageLoader.loadUrlBlur(getActivity(), ImageHelper.getFullUrl(avatarUrl),
            findViewById<ImageView>(R.id.ivMirrorAvatar2),
            AppConfig.sizeLarge.toInt(), AppConfig.defaultRectPictureRes)
    }
}
