/*
 * Builds the settings screen, whose rows open the privacy, feedback and web pages. A care entry
 * appears when AppConfig2.careUserFlag is 1, and the exit row asks for confirmation before logging
 * out. Logging out closes the AVIMClient for AppConfig2.userKey; its callback then unbinds the
 * device-brand push service and the PushManager alias, wipes KvStore, closes the database and
 * relaunches the app. Tapping the title five times fills a hidden text view with buildInfo, and
 * each later tap toggles it. tapCount carries that state from one tap to the next.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.avos.avoscloud.im.v2.AVIMClient
import com.avos.avoscloud.im.v2.AVIMException
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.huawei.hms.aaid.HmsInstanceId
import com.igexin.sdk.PushManager
import com.solvano.base.util.NoOpHelper
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.R
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.db.DatabaseManager
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.KvStore
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {
    /**
     * Counts title taps from 0 up to 5; after the fifth tap it is set to -1, which marks the build
     * text as loaded so that later taps only toggle visibility.
     */
    private var tapCount = 0
    /**
     * Multi-line text of channel, build type, version name and build time, built once in onCreate
     * and shown only after the tap sequence.
     */
    private var buildInfo = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        myToolbar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        tvPrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(getActivity(), SettingPrivacyActivity::class.java))
            }
        })
        tvFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(getActivity(), FeedbackActivity::class.java))
            }
        })
        tvUsage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ActivityNavigator.openWebPage(getActivity(), ApiUrls.ServerConfig.getUsageUrl())
            }
        })
        tvIntro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ActivityNavigator.openWebPage(getActivity(), ApiUrls.ServerConfig.getIntroUrl())
            }
        })
        // The care entry is wired only when the flag is exactly 1; for any other value its
        // visibility is left as the layout sets it.
        if (AppConfig2.careUserFlag == 1) {
            tv_care_user.setVisibility(View.VISIBLE)
            tv_care_user.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    ActivityNavigator.openCareUser(getActivity())
                }
            })
        }
        tvExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PopupHelper.showConfirm(
                    getActivity(),
                    getString(R.string.string_id_exit_account_prompt),
                    getString(R.string.string_id_exit_confirm),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Logout runs only from the confirm button's listener, so dismissing
                            // the popup leaves the session as it is.
                            logout()
                        }
                    },
                    myToolbar
                )
            }
        })
        tvTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleBuildTime()
            }
        })
        // Only the channel and version name are read at runtime; build type and build time are
        // fixed text in this string.
        buildInfo = ("Channel → " + PhoneUtils.getUmengChannel(getActivity())
                + "\nBuildType → release"
                + "\nVersionName → " + AppUtils.getAppVersionName()
                + "\nBuildTime → 2020-04-23 17:40:10")
    }

    /**
     * Example: taps 1 to 4 only raise tapCount to 4; tap 5 makes it 5, loads buildInfo while
     * keeping the view INVISIBLE and sets tapCount to -1; tap 6 shows the text, tap 7 hides it,
     * and so on. tapCount never reaches 5 again, so the outer check always passes afterwards.
     */
    private fun toggleBuildTime() {
        if (tapCount < 5) {
            if (tapCount == -1) {
                if (tvBuildtime.getVisibility() == View.VISIBLE) {
                    tvBuildtime.setVisibility(View.INVISIBLE)
                } else {
                    tvBuildtime.setVisibility(View.VISIBLE)
                }
            } else {
                tapCount++
                if (tapCount == 5) {
                    tvBuildtime.setVisibility(View.INVISIBLE)
                    tvBuildtime.setText(buildInfo)
                    tapCount = -1
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getActivity(), R.color.white), true)
    }

    private fun logout() {
        AVIMClient.getInstance(AppConfig2.userKey)
            .close(object : AVIMClientCallback() {
                // The cleanup runs whether or not e is set, so a failed close still unbinds push,
                // clears local state and relaunches.
                override fun done(avimClient: AVIMClient?, e: AVIMException?) {
                    unbindPushSdk()
                    PushManager.getInstance().unBindAlias(getActivity(), AppConfig2.userKey, false)
                    KvStore.clearAll()
                    DatabaseManager.close()
                    // Finishing every activity before the relaunch means no screen from the old
                    // session is left in the back stack.
                    ActivityUtils.finishAllActivities()
                    AppUtils.relaunchApp(true)
                }
            })
    }

    private fun unbindPushSdk() {
        // Build.BRAND is lower-cased before matching; brands not listed fall through the when and
        // unbind nothing here, though logout still unbinds the PushManager alias.
        val manufacturer: String = Build.BRAND.toLowerCase()
        when (manufacturer) {
            "xiaomi" -> MiPushClient.unregisterPush(getActivity())
            "huawei" ->                 //华为解绑token
                GlobalScope.launch {
                    // deleteToken runs in a GlobalScope coroutine, off the main thread, and any
                    // exception is only printed, so logout carries on without waiting for it.
                    try {
                        HmsInstanceId.getInstance(getActivity()).deleteToken(packageName, "HCM")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            "oppo" -> if (com.coloros.mcssdk.PushManager.isSupportPush(MyApplication.getAppContext())) {
                // unRegister is called only when the SDK reports push support on this device.
                com.coloros.mcssdk.PushManager.getInstance().unRegister()
            }

            "vivo" -> PushClient.getInstance(getActivity()).turnOffPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    // The state code passed to onStateChanged goes only to NoOpHelper.noOp and is
                    // not acted on.
                    NoOpHelper.noOp("关闭push: $state")
                }
            })
        }
    }
}
