/*
 * Shows a dimmed popup whose content depends on a type number kept in the companion object before
 * the activity starts. Types 1, 2 and 5 inflate a score notice whose button reports a stat, opens
 * the charm screen and may set a result. Type 100 inflates a success view whose button calls
 * startCharmTest with PopupHandler, which then gets the outcome. The companion's type and score
 * are shared static state, so launch or launchForResult must set them before onCreate reads them.
 * Score holds the request code, and a positive value makes the buttons set a result.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter

import java.lang.ref.WeakReference

class CharmTestPopupActivity : BaseActivity() {
    private lateinit var myHandler: PopupHandler

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_test_popup)
        StatusBarUtil.setTransparentStatusBar(this, true)

        // Created before any button listener can pass it to startCharmTest.
        myHandler = PopupHandler(this)
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)

        // Any other type, such as 0 when nothing set it, adds no content to rl_content and leaves
        // only the close button.
        when (launcher.type) {
            1, 2, 5 -> {
                // Type 1, 2 and 5 popups are inset from both sides by popup_win_margin, and type
                // 100 by basic_activity_margin.
                val lp2 = findViewById<RelativeLayout>(R.id.rl_content).getLayoutParams() as RelativeLayout.LayoutParams
                val margin = resources.getDimension(R.dimen.popup_win_margin).toInt()
                lp2.rightMargin = margin
                lp2.leftMargin = margin

                val view = View.inflate(getActivityContext(), R.layout.charm_test_has_score, null)
                findViewById<RelativeLayout>(R.id.rl_content).addView(view)

                // Type 5 differs from 1 and 2 only in image, texts and stat codes: 156 and 157
                // instead of 160 and 161.
                if (launcher.type == 5) {
                    MarkReporter.StatsReporterHolder.getInstance()
                        .report(ActionCodes.codeHundred, 156, "")
                    findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.popup_icon_charm_test_high_score)
                    findViewById<TextView>(R.id.tvTitle).text = "魅力测试"
                    findViewById<TextView>(R.id.tvContent).text = "又有人给你打高分啦~"
                } else {
                    MarkReporter.StatsReporterHolder.getInstance()
                        .report(ActionCodes.codeHundred, 160, "")
                    findViewById<ImageView>(R.id.ivCover).setImageResource(R.mipmap.popup_icon_charm_test_finished)
                    findViewById<TextView>(R.id.tvTitle).text = "魅力测试完成啦！"
                    findViewById<TextView>(R.id.tvContent).text = "快来看看你的颜值评分～"
                }

                findViewById<Button>(R.id.btEnterCharmTest).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (launcher.getType() == 5) {
                            val jsonObject = JsonObject()
                            jsonObject.addProperty("scoreId", AppConfig2.scoreId)
                            MarkReporter.StatsReporterHolder.getInstance()
                                .reportWithData(ActionCodes.codeHundred, 157, jsonObject.toString())
                        } else {
                            val jsonObject = JsonObject()
                            jsonObject.addProperty("scoreId", AppConfig2.scoreId)
                            MarkReporter.StatsReporterHolder.getInstance()
                                .reportWithData(ActionCodes.codeHundred, 161, jsonObject.toString())
                        }

                        ActivityNavigator.openCharmDefault(this@CharmTestPopupActivity.getActivityContext())
                        // Score is the request code from launchForResult. For example, requestCode
                        // 7 gives RESULT_OK here, while 0 leaves the caller with the platform
                        // default of RESULT_CANCELED.
                        if (launcher.getScore() > 0) {
                            setResult(Activity.RESULT_OK)
                        }
                        finish()
                    }
                })
            }
            100 -> {
                // With the close icon hidden and back ignored, a type 100 popup closes only
                // through the 1013 path in PopupHandler.
                findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
                val lp = findViewById<RelativeLayout>(R.id.rl_content).getLayoutParams() as RelativeLayout.LayoutParams
                val margin = resources.getDimension(R.dimen.basic_activity_margin).toInt()
                lp.rightMargin = margin
                lp.leftMargin = margin

                val view1 = View.inflate(getActivityContext(), R.layout.new_user_verify_suc_popup, null)
                findViewById<RelativeLayout>(R.id.rl_content).addView(view1)
                MarkReporter.StatsReporterHolder.getInstance().report(ActionCodes.codeHundred, 132, "")
                findViewById<Button>(R.id.btStartCharmTest).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The loading indicator shown here is hidden by both the 1013 and the 1014
                        // branches of PopupHandler.
                        showLoading(false)
                        ApiRequests.startCharmTest(this@CharmTestPopupActivity.getActivityContext(), myHandler)
                    }
                })
            }
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // On close, a positive request code makes the result explicitly RESULT_CANCELED.
                if (launcher.getScore() > 0) {
                    this@CharmTestPopupActivity.setResult(Activity.RESULT_CANCELED)
                }
                finish()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getActivityContext(), R.color.h5_black_trans50), true)
    }

    // Back is ignored; the popup is left only through its buttons
    override fun onBackPressed() {}

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread in onCreate. The weak reference lets the activity be collected while a request is
     * pending, and later messages are then dropped.
     */
    class PopupHandler(activity: CharmTestPopupActivity) : Handler() {
        private val activityRef: WeakReference<CharmTestPopupActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(msg)
                when (msg.what) {
                    1013 -> {
                        activity.hideLoading()
                        // ScoreState becomes 1 before the charm screen opens with true.
                        AppConfig2.scoreState = 1
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("scoreId", AppConfig2.scoreId)
                        MarkReporter.StatsReporterHolder.getInstance()
                            .reportWithData(ActionCodes.codeHundred, 133, jsonObject.toString())
                        ActivityNavigator.openCharm(activity.getActivityContext(), true)
                        activity.finish()
                    }
                    1014 -> {
                        activity.hideLoading()
                        val exceptionObj = msg.obj
                        // Only a String obj is shown as a toast. Any other obj just hides loading
                        // and keeps the popup open.
                        if (exceptionObj is String) {
                            ToastUtils.showShort(exceptionObj.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * The companion is named launcher, which is why onCreate and the listeners read launcher.type
     * and launcher.getScore().
     */
    companion object launcher {
        // Never reset, so launch() opens the popup at most once per process
        private var shows = false
        private var type = 0
        private var score = 0

        fun launch(context: Context, type: Int) {
            if (!shows) {
                shows = true
                val intent = Intent(context, CharmTestPopupActivity::class.java)
                // Starting an activity from a non-Activity context such as an application context
                // needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // Type is stored statically and read later in onCreate, so a second call before
                // then would replace it.
                this.type = type
                context.startActivity(intent)
            }
        }

        /**
         * Unlike launch, this path neither checks nor sets shows, so it can open the popup any
         * number of times. It keeps requestCode in score, so the result codes in onCreate follow
         * from its sign.
         */
        fun launchForResult(activity: Activity, type: Int, requestCode: Int) {
            val intent = Intent(activity, CharmTestPopupActivity::class.java)
            this.type = type
            this.score = requestCode
            activity.startActivityForResult(intent, requestCode)
        }

        fun getType(): Int {
            return type
        }

        fun setType(type: Int) {
            this.type = type
        }

        fun getScore(): Int {
            return score
        }

        fun setScore(score: Int) {
            this.score = score
        }
    }
}
