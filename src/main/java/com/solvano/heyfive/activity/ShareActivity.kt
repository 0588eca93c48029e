/*
 * Shows a bottom sheet with the user's invite code and lets the user save a rendered image of
 * ll_share_layout or share it to a social platform through ShareHelper. The image is written to
 * shareFile. If the file already exists, a tap shares it or confirms the save, then finishes. If
 * it is missing, the tap renders the layout and hands the bitmap to ImageHelper.saveBitmapToCache.
 * ImageHelper reports back through MyHandler, which asks the media scanner to index the file and
 * finishes only when isSaveOnly is set. The tapped button sets sharePlatform and isSaveOnly before
 * that path runs.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalviza.util.IntentConstants
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.ShareHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import kotlinx.android.synthetic.main.activity_share.*
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference

class ShareActivity : BaseActivity() {
    /**
     * Reused across shares; each report overwrites its sharePlatform key, so only the latest
     * platform code is sent.
     */
    private val extraJson: JSONObject = JSONObject()
    lateinit var shareFile: File
    var sharePlatform = 1 //1:微信好友  2:新浪微博  3:QQ好友  4:qq空间  5:保存到相册  6:微信朋友圈
    private lateinit var myHandler: MyHandler
    private var fileName = ""
    /**
     * True only when the save button started the work, so MyHandler knows whether to finish after
     * the file is written; the share path resets it to false.
     */
    var isSaveOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity_stay transition is applied here on entry and again in finish on exit.
        StatusBarUtil.setTransparentStatusBar(this, true)
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
        super.onCreate(savedInstanceState)
        // MyHandler is created on the main thread, so its no-argument constructor binds it to the
        // main looper and handleMessage can touch the activity.
        myHandler = MyHandler(this)
        setContentView(R.layout.activity_share)
        // The name is fixed per user id and AppUtils.getAppVersionCode(). An existing file with this name is reused
        // instead of being rendered again.
        fileName = "V" + AppUtils.getAppVersionCode() + AppConfig2.userKey
        shareFile = File(IntentConstants.imageDir + fileName + ".png")
        tvMyInviteCode.setText(AppConfig2.inviteCode)
        tvMyInviteCode.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // A long press copies the displayed invite code to the clipboard and consumes the
                // event by returning true.
                PhoneUtils.copyToClipboard(getActivity(), tvMyInviteCode.getText())
                return true
            }
        })
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reports code 68 with an empty extra before closing, while a completed share
                // reports 67 with the platform JSON.
                MarkReporter.getInstance().report(ActionCodes.sharePageId, 68, "")
                onBackPressed()
            }
        })

        iv_share_wechat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sharePlatform = 1
                shareToPlatform(Wechat.NAME)
            }
        })
        iv_share_wechat_moments.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                sharePlatform = 6
                shareToPlatform(WechatMoments.NAME)
            }
        })

        iv_share_qq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sharePlatform = 3
                shareToPlatform(QQ.NAME)
            }
        })

        iv_share_qzone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sharePlatform = 4
                shareToPlatform(QZone.NAME)
            }
        })

        iv_share_weibo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sharePlatform = 2
                shareToPlatform(SinaWeibo.NAME)
            }
        })

        iv_share_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Like the share buttons, saving stops here when requestStoragePermission returns
                // false.
                if (!requestStoragePermission()) return
                sharePlatform = 5
                isSaveOnly = true
                // If the image is already on disk, saving only shows the saved toast and closes,
                // and nothing is rendered again.
                if (shareFile.exists()) {
                    ToastUtils.showShort(R.string.string_id_saved)
                    finish()
                } else {
                    saveBitmap()
                }
            }
        })
        rlShareRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
               // Tapping the root outside the content closes the sheet through the overridden
               // finish.
               finish()
            }
        })
        val animation =
            AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in)
        // Only the content panel runs the bottom_in animation; the root keeps its place.
        rlShareContent.startAnimation(animation)
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(
            this,
            ContextCompat.getColor(getActivity(), R.color.h5_black_trans50),
            true
        )
    }

    /**
     * Reads the current grant, then starts an AndPermission request whose callback updates the
     * local isGranted and shows a long toast on denial; the function returns whatever isGranted
     * holds when request.start() returns.
     */
    private fun requestStoragePermission(): Boolean {
        var isGranted = AndPermission.hasPermission(getActivity(), *Permission.STORAGE)
        val request = AndPermission.with(getActivity())
        request.permission(Permission.STORAGE)
        request.callback(object : com.yanzhenjie.permission.PermissionListener {
            override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                isGranted = true
            }

            override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                isGranted = false
                ToastUtils.showLong("请在系统设置里面允许hey five存储权限，否则无法保存和分享图片")
            }
        })
        request.start()
        return isGranted
    }

    private fun shareToPlatform(platform: String) {
        if (!requestStoragePermission()) return
        isSaveOnly = false
        // When the image exists, it reports code 67 with {"sharePlatform": n}, for example n = 3
        // for the QQ button, shares the file path and finishes. Otherwise it renders the image and
        // stays open, because MyHandler does not share and the user must tap again once the file
        // is written.
        if (shareFile.exists()) {
            extraJson.put("sharePlatform", sharePlatform)
            MarkReporter.getInstance().report(
                ActionCodes.sharePageId,
                67, extraJson.toString()
            )
            ShareHelper.share(platform, shareFile.path)
            finish()
        } else {
            ToastUtils.showShort(R.string.please_wait_a_moment)
            saveBitmap()
        }
    }


    private fun saveBitmap() {
        // A null bitmap means saveBitmapToCache is never called, so nothing is written and no
        // message reaches MyHandler from this call.
        val bitmap = ImageUtils.view2Bitmap(ll_share_layout)
        if (bitmap != null) {
            ImageHelper.saveBitmapToCache(bitmap, fileName, myHandler)
        }
    }

    class MyHandler(activity: ShareActivity) : Handler() {
        /**
         * The activity is held weakly so a pending message does not keep a finished ShareActivity
         * alive; if it has been collected, the message is dropped.
         */
        private var activityRef: WeakReference<ShareActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                // Only ImageHelper.successWhat is handled, and any other what value is ignored.
                if (msg.what == ImageHelper.successWhat) {
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index shareFile so
                    // the saved image shows up in gallery apps.
                    val scanIntent =
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                        )
                    scanIntent.data = Uri.fromFile(activity.shareFile)
                    activity.getActivity().sendBroadcast(scanIntent)
                    if (activity.isSaveOnly) {
                        ToastUtils.showShort(R.string.string_id_saved)
                        activity.finish()
                    }
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // Applies the activity_stay transition on every call to finish, whether after a share, a
        // save, the close button or a tap on the root.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
    }
}
