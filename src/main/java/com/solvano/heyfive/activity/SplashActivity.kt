/*
 * Runs the app's launch screen: it records first-start and session data, reports the launch, and
 * shows a privacy popup until the user accepts it before asking for startup settings. The settings
 * reply comes back through handleMessage, which caches mall props, stores the user key and mall
 * version, and then either shows an upgrade dialog or calls proceedToHome. proceedToHome either
 * plays the finishing Lottie animation and leaves the login choices on screen when there is no
 * token, or forwards any deep link or jump action to MainTabActivity. The two login buttons skip
 * the settings flow and go straight to the phone-number or invite-code screens.
 */
package com.solvano.heyfive.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.DeviceUtils
import com.solvano.heyfive.R
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.bean.MallPropsBean.MallPropsPriceBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.config.IntentKeys
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ApiUrls
import com.solvano.heyfive.util.StatsReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.MyLottieAnimationView

import proto.mall.api.model.MallProps
import proto.nano.api.common.msg.SettingsResponse.AccountInfo
import proto.nano.api.common.msg.SettingsResponse.AccountInfo.UpgradeInfo

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // The firstStart flag must be computed before deviceId is assigned below, because an empty
        // deviceId is the only first-start test; reversing the order would always report 0.
        val startTmp = JSONObject()
        startTmp.put(
            "firstStart",
            if (AppConfig2.deviceId == "") 1 else 0
        )
        // The device and the channel are stored once, at the first start (read just above).
        if (AppConfig2.deviceId == "") {
            AppConfig2.deviceId = DeviceUtils.getAndroidID()
            AppConfig2.channel = PhoneUtils.getUmengChannel(this)
        }

        // A new session id is built on every onCreate, a 13-digit millisecond count followed by
        // the Android ID, so two launches of one device differ only in the time prefix.
        AppConfig2.sessionId = System.currentTimeMillis().toString() + DeviceUtils.getAndroidID()

        StatsReporter.getInstance().report(
            ActionCodes.codeOne,
            3,
            startTmp.toString()
        )

        // When the popup is still pending, the fetch is started by its confirm button instead, so
        // the settings request is made only once per acceptance path.
        if (ensurePrivacyAccepted()) {
            ApiRequests.fetchStartupSettings(baseActivity, mHandler)
        }

        val button = findViewById<Button>(R.id.btLogin)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StatsReporter.getInstance().report(
                    ActionCodes.codeOne,
                    4,
                    ""
                )

                // The stored token is cleared before the phone-number screen opens, so a later
                // proceedToHome treats the user as logged out until a new token is saved.
                AppConfig2.token = ""

                this@SplashActivity.startActivity(
                    Intent(
                        this@SplashActivity,
                        InputPhoneNumActivity::class.java
                    )
                )

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish()
            }
        })

        val loginWithInviteCode = findViewById<TextView>(R.id.loginWithInviteCode)
        loginWithInviteCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StatsReporter.getInstance().report(
                    ActionCodes.codeOne,
                    5,
                    ""
                )

                this@SplashActivity.startActivity(
                    Intent(
                        this@SplashActivity,
                        InputInviteCodeActivity::class.java
                    )
                )

                finish()
            }
        })
    }

    /**
     * Returns true and hides the popup when the stored flag is set; otherwise it shows the popup,
     * wires the confirm button and returns false so the caller does not fetch yet.
     */
    private fun ensurePrivacyAccepted(): Boolean {
        if (AppConfig2.privacyAccepted) {
            val layoutPrivacyPopup = findViewById<View>(R.id.layout_privacy_popup)
            layoutPrivacyPopup.visibility = View.GONE
            return true
        }

        showPrivacyText()

        val layoutPrivacyPopup = findViewById<View>(R.id.layout_privacy_popup)
        layoutPrivacyPopup.visibility = View.VISIBLE
        val btnConfirm = findViewById<Button>(R.id.bt_confirm)
        btnConfirm.setOnClickListener { v ->
            val layoutPrivacyPopup = findViewById<View>(R.id.layout_privacy_popup)
            layoutPrivacyPopup.visibility = View.GONE
            // The flag is saved before the fetch, so the next launch skips the popup even if this
            // request fails.
            AppConfig2.privacyAccepted = true

            ApiRequests.fetchStartupSettings(baseActivity, mHandler)
        }

        return false
    }

    /**
     * Builds the popup text as the policy paragraph plus a six-character link phrase, and styles
     * only the phrase as a clickable, colored, bold, underlined link.
     */
    private fun showPrivacyText() {
        val strPopup =
            "本软件尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本软件会按照本隐私权政策的规定使用和披露您的个人信息。但本软件将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本软件不会将这些信息对外披露或向第三方提供。本软件会不时更新本隐私权政策。您在同意本软件服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本软件服务使用协议不可分割的一部分。您可查看"

        val builder = StringBuilder()
        builder.append(strPopup)
        // If the paragraph is N characters long, the phrase spans [N, N+6); all four spans share
        // these offsets.
        val startPstPrice = builder.length
        val mstrPstPrice = "完整隐私政策"
        builder.append(mstrPstPrice)
        val endPstPrice = builder.length
        val priceSpannableString = SpannableString(builder)
        val mClickStringListener: View.OnClickListener =
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ActivityNavigator.openWebPage(
                        baseActivity,
                        ApiUrls.getPrivacyUrl()
                    )
                }
            }
        // INCLUSIVE_EXCLUSIVE means text inserted at the start of the phrase would take the span
        // and text appended after it would not.
        priceSpannableString.setSpan(
            ClickableLinkSpan(baseActivity, mClickStringListener),
            startPstPrice,
            endPstPrice,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        priceSpannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    baseActivity,
                    R.color.h5_black
                )
            ),
            startPstPrice,
            endPstPrice,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        priceSpannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            startPstPrice,
            endPstPrice,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        priceSpannableString.setSpan(
            UnderlineSpan(),
            startPstPrice,
            endPstPrice,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val tvPopupTips = findViewById<TextView>(R.id.tv_popup_content)
        tvPopupTips.text = priceSpannableString
        // LinkMovementMethod is what makes the TextView deliver taps to the ClickableSpan; without
        // it the phrase is styled but inert.
        tvPopupTips.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onPause() {
        super.onPause()

        val lottieSplash = findViewById<MyLottieAnimationView>(R.id.lottieSplash)
        // The view is read with a nullable call, so a missing animation view is simply skipped.
        lottieSplash?.cancelAnimation()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // This message goes straight home without reading msg.obj.
            1066 -> proceedToHome()

            // Carries the startup response: mall props, user settings and upgrade info
            1065 -> {
                // Any other payload, including null, falls through to proceedToHome so the splash
                // never stays stuck on this message.
                if (msg.obj is AccountInfo) {
                    val accountInfo = msg.obj as AccountInfo

                    // Props are cached before the token-dependent home logic runs, so
                    // proceedToHome already sees the updated prop state.
                    if (accountInfo.superShowInfo != null) {
                        cacheMallProps(accountInfo.superShowInfo)
                    }

                    AppConfig2.userKey = accountInfo.userKey

                    // The numeric mall version is kept as its decimal string.
                    AppConfig2.mallVersion = accountInfo.mallVersion.toString()

                    if (accountInfo.upgradeInfo != null) {
                        showUpgradeDialog(accountInfo.upgradeInfo)
                    } else {
                        proceedToHome()
                    }
                } else {
                    proceedToHome()
                }
            }
        }
    }

    /**
     * Shows the upgrade overlay with version title and notes, then wires buttons by type; for a
     * type other than 0 or 1 the overlay stays visible with no listeners set here and
     * proceedToHome is not called.
     */
    private fun showUpgradeDialog(upgradeInfo: UpgradeInfo) {
        val rlUpdateHint = findViewById<RelativeLayout>(R.id.rl_update_hint)
        rlUpdateHint.visibility = View.VISIBLE

        val tvUpdateTitle = findViewById<TextView>(R.id.tv_update_title)
        tvUpdateTitle.text = getString(R.string.string_id_update_title, upgradeInfo.version)

        val tvUpdateContent = findViewById<TextView>(R.id.tv_update_content)
        tvUpdateContent.text = upgradeInfo.content

        when (upgradeInfo.type) {
            // Optional upgrade: shown at most once per day
            0 -> {
                val sf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                var lastMsgDate = AppConfig2.lastUpdateDate
                // Formatting and reparsing today's date truncates the current time to local
                // midnight, so every call on one day yields the same value; a parse failure gives
                // 0.
                var thisMsgDate = sf.parse(sf.format(Date()))?.time ?: 0

                // Example: if the stored date equals today's midnight, the dialog is skipped and
                // proceedToHome hides the overlay that was just made visible.
                if (thisMsgDate <= lastMsgDate) {
                    proceedToHome()
                    return
                }

                // The date is stored as soon as the dialog is shown, so it counts as seen even if
                // the user never taps a button.
                AppConfig2.lastUpdateDate = thisMsgDate

                val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                tvCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        proceedToHome()
                    }
                })

                val tvUpdate = findViewById<TextView>(R.id.tv_update)
                tvUpdate.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Going home first hides the overlay, then the download URL is opened.
                        proceedToHome()

                        PhoneUtils.openUrl(
                            baseActivity,
                            upgradeInfo.downloadUrl
                        )
                    }
                })
            }

            // Forced upgrade: no cancel option
            1 -> {
                val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                tvCancel.visibility = View.GONE

                val tvUpdate = findViewById<TextView>(R.id.tv_update)
                tvUpdate.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        PhoneUtils.openUrl(
                            baseActivity,
                            upgradeInfo.downloadUrl
                        )

                        // The activity finishes after opening the URL and never calls
                        // proceedToHome, so the user cannot reach the home screen from this
                        // dialog.
                        finish()
                    }
                })
            }
        }
    }

    /**
     * Hides the upgrade overlay, then branches on whether a token is stored.
     */
    private fun proceedToHome() {
        val rlUpdateHint = findViewById<RelativeLayout>(R.id.rl_update_hint)
        rlUpdateHint.visibility = View.GONE

        if (TextUtils.isEmpty(AppConfig2.token)) {
            // With no token the build type is set to "release" here, which the token branch below
            // later checks.
            AppConfig2.buildType = "release"

            val ivCover = findViewById<ImageView>(R.id.iv_cover)
            ivCover.visibility = View.GONE

            val lottieSplash = findViewById<MyLottieAnimationView>(R.id.lottieSplash)
            // Posting queues the animation start on the view's message queue, so it runs after the
            // current message is handled rather than inside it.
            lottieSplash.post(object : Runnable {
                override fun run() {
                    startFinishAnimation(lottieSplash)
                }
            })
        } else {
            // With a token but a build type other than "release", only PhoneUtils.initSdks is
            // called and the splash stays open without starting another screen.
            if ("release" != AppConfig2.buildType) {
                PhoneUtils.initSdks()
                return
            }

            val intent: Intent = Intent(this@SplashActivity, MainTabActivity::class.java)
            // A value of -1 means the launching intent carried no jump action.
            val jumpActionKey =
                this@SplashActivity.getIntent()
                    .getIntExtra(
                        IntentKeys.jumpActionKey,
                        -1
                    )

            // A deep-link URI takes precedence: when present, the jump action and notification id
            // are not forwarded even if they were supplied.
            if (this@SplashActivity.getIntent().getData() != null) {
                val packageUri = this@SplashActivity.getIntent().getData()
                intent.setData(packageUri)
            } else if (jumpActionKey > -1) {
                intent.putExtra(
                    IntentKeys.jumpActionKey,
                    jumpActionKey
                )

                // Only jump action 201 also forwards the notification id, defaulting to 0 when the
                // launching intent lacks it.
                if (jumpActionKey == 201) {
                    val notificationId =
                        this@SplashActivity.getIntent().getIntExtra(IntentKeys.notificationIdKey, 0)
                    intent.putExtra(
                        IntentKeys.notificationIdKey,
                        notificationId
                    )
                }
            }

            this@SplashActivity.startActivity(intent)

            finish()
        }
    }

    /**
     * Only items of propType 1 are cached. Mall status A/B is updated from them only while a token
     * exists. Each item's prices are copied into MallPropsPriceBean instances.
     */
    private fun cacheMallProps(propList: Array<MallProps>) {
        for (item in propList) {
            if (item.propType == 1) {
                if (!TextUtils.isEmpty(AppConfig2.token)) {
                    AppConfig2.propState = item.propState

                    AppConfig2.superShowEndTime = item.endTime
                }

                val priceList: ArrayList<MallPropsPriceBean> = ArrayList<MallPropsPriceBean>()
                // Prices are copied in the order received, so the cached list keeps the server's
                // ordering.
                for (priceBean in item.prices) {
                    val price: MallPropsPriceBean = MallPropsPriceBean(
                        priceBean.priceSelectId,
                        priceBean.originalPrice,
                        priceBean.discountPrice,
                        priceBean.isDiscount,
                        priceBean.duration
                    )
                    priceList.add(price)
                }

                val mallPropsBean: MallPropsBean = MallPropsBean(
                    item.page,
                    item.propType,
                    item.title,
                    item.description,
                    item.endTime,
                    item.propState,
                    item.isDiscount,
                    item.showStartTime,
                    item.showEndTime,
                    priceList
                )
                // The cache is keyed by page, so a later item with the same page replaces the
                // earlier one.
                AppConfig.mallPropsCache.put(
                    item.page,
                    mallPropsBean
                )
            }
        }
    }

    /**
     * ClickableSpan that forwards the tap to an optional listener and controls how the linked text
     * is drawn and highlighted.
     */
    class ClickableLinkSpan(
        private val context: Context,
        private val listener: View.OnClickListener?
    ) : ClickableSpan() {
        override fun onClick(v: View) {
            // A null listener makes the tap do nothing beyond the highlight change below.
            listener?.onClick(v)

            if (v is TextView) {
                // Setting a transparent highlight color removes the tap highlight the TextView
                // would otherwise paint over the link.
                v.setHighlightColor(
                    ContextCompat.getColor(
                        context,
                        R.color.transparent
                    )
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Draws the span in the paint's link color and turns off the underline ClickableSpan
            // would otherwise add; in the popup the underline comes from the separate
            // UnderlineSpan.
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }

    private fun startFinishAnimation(lottieSplash: LottieAnimationView) {
        // Swaps in the finish animation from the app assets and loops it indefinitely; onPause
        // cancels it.
        lottieSplash.setAnimation("verify_finish.json")
        lottieSplash.loop(true)
        lottieSplash.playAnimation()
    }
}
