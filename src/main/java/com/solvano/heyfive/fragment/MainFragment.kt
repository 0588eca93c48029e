/*
 * Shows one of four panels (verifying, verify failed, verify succeeded, score) chosen from the
 * page, verify and score states kept in AppConfig2, and runs a progress bar that moves toward a
 * fixed timeout measured from AppConfig2.verifyStartTime. The fragment keeps local copies of the
 * three states: updateStateIfChanged calls refreshViews only when one differs, while setListener
 * copies them and refreshes every time once the view is ready. onShown resumes the animation,
 * restarts the progress job, checks notification permission and may show a re-test popup at most
 * once a day; onHidden and onDestroyView cancel the job. Messages 1013 and 1014 update state or
 * show a toast, and both hide the loading view opened from the pay button.
 */
package com.solvano.heyfive.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.net.message.Envelope2
import com.airbnb.lottie.LottieAnimationView
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.BaseActivity
import com.solvano.heyfive.activity.CharmTestPopupActivity
import com.solvano.heyfive.activity.MainTabActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.util.StatsReporterHolder
import com.solvano.heyfive.view.MainScoreLayout
import com.solvano.heyfive.view.MyLottieAnimationView
import com.solvano.heyfive.view.PayButton
import com.solvano.heyfive.view.ProgressLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainFragment : MainBaseFragment() {
    /**
     * The local copies start at 0, so the first updateStateIfChanged call runs refreshViews only
     * if at least one stored AppConfig2 state is non-zero.
     */
    private var verifyState = 0
    private var scoreState = 0
    private var pageState = 0
    /**
     * Set in onActivityCreated; setListener does nothing until then.
     */
    private var isViewReady: Boolean = false
    /**
     * Non-null only while a help fade is running; animateHelp ignores requests until its end
     * listener clears it.
     */
    var helpAnimator: ValueAnimator? = null
    /**
     * The per-second progress loop started by startProgressAnimation; cancelled by refreshViews,
     * onHidden, onDestroyView and by itself once the timeout has passed.
     */
    var verifyJob: Job? = null
    /**
     * Elapsed milliseconds at which the computed progress reaches 1.0, so 600,000 ms is ten
     * minutes.
     */
    private val verifyTimeoutMs = 600_000

    /**
     * Cancels the progress job and Lottie animation and hides all four panels, then shows at most
     * one of them; state combinations matched by no branch (for example verifyState 3) leave every
     * panel hidden.
     */
    private fun refreshViews() {
        verifyJob?.cancel()
        rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.ll_verify_fail)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.rl_verify_succ)?.visibility = View.GONE
        rootView?.findViewById<MainScoreLayout>(R.id.mainScoreLayout)?.visibility = View.GONE
        rootView?.findViewById<MyLottieAnimationView>(R.id.lottie_verifying)?.cancelAnimation()
        // pageState 1 shows the score layout whatever verifyState holds.
        if (pageState == 1) {
            rootView?.findViewById<MainScoreLayout>(R.id.mainScoreLayout)?.visibility =View.VISIBLE
            rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_yellow))
        } else {
            when (verifyState) {
                0 -> {
                    rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.visibility = View.VISIBLE
                    rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_yellow))

                    // Restarts the progress job cancelled at the top of this method.
                    startProgressAnimation()
                    // Loads verify_finish.json into the verifying animation view and plays it in a
                    // loop.
                    playVerifyFinish(rootView?.findViewById<MyLottieAnimationView>(R.id.lottie_verifying))
                    rootView?.findViewById<TextView>(R.id.tv_help_name)?.text = "Hi, "+ AppConfig2.nickname
                }
                1 -> when (scoreState) {
                    0 -> {
                        rootView?.findViewById<LinearLayout>(R.id.rl_verify_succ)?.visibility = View.VISIBLE
                        rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_yellow))

                        // The flag is cleared before reporting, so event 93 is sent only while the
                        // flag is still true.
                        if (AppConfig2.isFirstVerifySuccess) {
                            AppConfig2.isFirstVerifySuccess = false
                            StatsReporterHolder.instance().report(ActionCodes.codeHundred, 93, "")
                        }

                        // The popup activity is launched every time refreshViews reaches this
                        // branch, which includes each setListener call made while the state is
                        // verify 1 and score 0.
                        CharmTestPopupActivity.launch(this@MainFragment.fragmentContext, 100)

                    }
                    1 -> {
                        rootView?.findViewById<MainScoreLayout>(R.id.mainScoreLayout)?.visibility =View.VISIBLE
                        rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_yellow))
                    }
                    2 -> {
                        rootView?.findViewById<MainScoreLayout>(R.id.mainScoreLayout)?.visibility =View.VISIBLE
                        rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_yellow))
                        // Event 94 is sent once the score is at least 3.0, and only while
                        // isFirstHighScore is still true.
                        if (AppConfig2.charmScore >= 3.0f && AppConfig2.isFirstHighScore) {
                            AppConfig2.isFirstHighScore = false
                            StatsReporterHolder.instance().report(ActionCodes.codeHundred, 94, "")
                        }
                    }
                }
                // Failure panel uses the red background and shows the stored fail reasons text.
                2 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_verify_fail)?.visibility = View.VISIBLE
                    rootView?.setBackgroundColor(ContextCompat.getColor(this.fragmentContext, R.color.h5_red))
                    rootView?.findViewById<TextView>(R.id.tv_fail_reasons)?.text = AppConfig2.failReasons
                }
            }
        }
    }

    /**
     * Progress is computed from the stored start time rather than from when this method runs, so
     * restarting it puts the bar back at the right position; for example 300,000 ms elapsed gives
     * 0.5 and 570,000 ms gives 0.95, shown as 0.9.
     */
    private fun startProgressAnimation() {
        val radiusPx: Float = resources.getDimension(R.dimen.dp20)
        val progress: ProgressLayout? = rootView?.findViewById(R.id.pl_verifying_pro)
        progress?.setRadii(radiusPx, radiusPx, radiusPx, radiusPx)
        progress?.setBgColor(ContextCompat.getColor(this@MainFragment.fragmentContext, R.color.h5_orange))
        progress?.setSrcColor(ContextCompat.getColor(this@MainFragment.fragmentContext, R.color.white))
        val startTime = AppConfig2.verifyStartTime
        // GlobalScope is not tied to the fragment's lifecycle, so the loop keeps running until
        // verifyJob is cancelled; this is why onHidden and onDestroyView cancel it.
        verifyJob = GlobalScope.launch {
            while (isActive) {
                // The view work runs in a child coroutine on the main dispatcher because views may
                // only be touched there; the outer loop only waits one second between ticks.
                launch(Dispatchers.Main) {
                    val elapsed = System.currentTimeMillis() - startTime
                    val p = (elapsed.toFloat() / verifyTimeoutMs)
                    // progress stays at 90% until the verify timeout has passed
                    if (p > 0.9f) {
                        progress?.setProgress(0.9f)
                    } else {
                        progress?.setProgress(p)
                    }
                    // Once 600,000 ms have passed, the waiting text is replaced only if the
                    // verifying panel is showing, and the loop is cancelled so the text is not set
                    // again each second.
                    if (p >= 1f) {
                        if (rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.visibility == View.VISIBLE) {
                            rootView?.findViewById<TextView>(R.id.tv_verify_time)?.text =
                                getString(R.string.string_id_verify_on_long)
                        }
                        verifyJob?.cancel()

                    }
                }
                delay(1000L)
            }
        }
    }


    /**
     * Stops the progress loop and pauses the looping animation while the fragment is hidden;
     * onShown restarts both.
     */
    override fun onHidden() {
        verifyJob?.cancel()
        if (rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.visibility == View.VISIBLE) {
            rootView!!.findViewById<MyLottieAnimationView>(R.id.lottie_verifying).cancelAnimation()
        }

    }

    /**
     * The progress job is restarted before updateStateIfChanged runs, and refreshViews cancels it
     * again and restarts it only for verifyState 0, so no progress job stays alive for the other
     * states.
     */
    override fun onShown() {
        rootView?.findViewById<PayButton>(R.id.pay_verify_suc)?.setPayShow(false)
        if (rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.visibility == View.VISIBLE) {
            rootView?.findViewById<MyLottieAnimationView>(R.id.lottie_verifying)?.playAnimation()
        }
        // verifyJob stays non-null after it has been cancelled, so once started it is restarted on
        // every show; after the timeout the new job reaches p at least 1 on its first tick and
        // stops again.
        if (verifyJob != null) {
            verifyJob?.cancel()
            startProgressAnimation()
        }
        updateStateIfChanged()

        rootView?.findViewById<MainScoreLayout>(R.id.mainScoreLayout)?.getScoreUser()


        // The notification prompt is handled only while verifying; event 81 is sent on every show
        // while notifications are enabled.
        if (verifyState == 0) {
            if (CommonUtil.isNotificationEnabled(fragmentContext)) {
                rootView?.findViewById<Button>(R.id.bt_infome)?.visibility = View.GONE
                StatsReporterHolder.instance().reportNow(ActionCodes.codeHundred, 81, "")
            } else {
                rootView?.findViewById<Button>(R.id.bt_infome)?.visibility = View.VISIBLE
                rootView?.findViewById<Button>(R.id.bt_infome)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        PopupHelper.showConfirm(
                            fragmentContext, getString(R.string.string_id_enable_noti_permission_in_verify),
                            getString(R.string.string_id_goto_setting),
                            object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    CommonUtil.openAppSettings(activity)
                                    StatsReporterHolder.instance().reportNow(ActionCodes.codeHundred, 84, "")
                                }
                            }, rootView!!
                        )
                    }
                })
            }
        }


        // re-test popup, shown at most once a day
        if (AppConfig2.pageState == 1 && AppConfig2.charmScore >= 3.8f
            && AppConfig2.isRetestPopupEnabled && System.currentTimeMillis()- AppConfig2.retestPopupTime>(24*60*60*1000)
        ) {
            // The time is stored before the popup is shown, so later onShown calls within the
            // window skip it even if the popup is dismissed.
            AppConfig2.retestPopupTime = System.currentTimeMillis()
            // The popup needs page state 1, a score of at least 3.8, the feature flag and more
            // than 86,400,000 ms (24 hours) since retestPopupTime. The first button starts a charm
            // test with the arguments 0 and 1 and reports 222; the second starts one without the
            // notification check.
            PopupHelper.showCover(
                fragmentContext, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        PopupHelper.dismiss()
                        ApiRequests.startCharmTest(this@MainFragment.fragmentContext, 0, 1, handler)
                        StatsReporterHolder.instance().report(ActionCodes.codeHundred, 222, "")

                    }
                }, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        PopupHelper.dismiss()
                        ApiRequests.startCharmTestWithoutNotificationCheck(this@MainFragment.fragmentContext, handler)

                    }
                }, getString(R.string.string_id_charm_test_again_popup, AppConfig2.charmScore.toString()),
                "很有潜力哦，送你1次测试机会，继续测试刷新你的高分记录吧！", resources.getString(R.string.string_id_re_score),
                R.mipmap.vip_pay_suc_bg, rootView!!
            )
            // Event 221 counts each time the popup is shown, not each time a button is pressed.
            StatsReporterHolder.instance().report(ActionCodes.codeHundred, 221, "")

        }
    }

    /**
     * Compares all three stored states with the local copies and refreshes only on a difference,
     * so repeated calls with unchanged state do not relaunch the popup activity or restart the
     * animations.
     */
    fun updateStateIfChanged() {
        var curPageState = AppConfig2.pageState
        var curVerifyState = AppConfig2.verifyState
        var curScoreState = AppConfig2.scoreState
        if (curPageState != pageState || curVerifyState != verifyState || curScoreState != scoreState) {
            pageState = curPageState
            verifyState = curVerifyState
            scoreState = curScoreState
            refreshViews()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isViewReady = true

        // Top padding is the status bar height plus the title bar height, so the three state
        // panels start below the bars; the score panel gets no top padding.
        var titleHeight = StatusBarUtil.getStatusBarHeight(fragmentContext) + resources.getDimension(R.dimen.main_title_bar).toInt()
        rootView?.findViewById<RelativeLayout>(R.id.rl_verifying)?.setPadding(0, titleHeight, 0, 0)
        rootView?.findViewById<LinearLayout>(R.id.ll_verify_fail)?.setPadding(0, titleHeight, 0, 0)
        rootView?.findViewById<LinearLayout>(R.id.rl_verify_succ)?.setPadding(0, titleHeight, 0, 0)
        rootView?.findViewById<RelativeLayout>(R.id.rl_score_succ)?.setPadding(0, 0, 0, 0)
        rootView?.findViewById<PayButton>(R.id.pay_verify_suc)?.let{
            it.setPayButtonStyle(
                R.drawable.round_main_red_bg, R.color.white, R.dimen.title_size,
                getString(R.string.string_id_verify_hint4)
            )
            // onPayHide shows a blocking loading view before starting the charm test; it is hidden
            // only when message 1013 or 1014 arrives in onMessageReceived.
            it.onPayClickListener = object : PayButton.OnPayClickListener {
                override fun onPayShow() {
                    StatsReporterHolder.instance().report(ActionCodes.codeHundred, 95, "")
                }

                override fun onPayHide() {
                    if (fragmentContext is BaseActivity) {
                        (fragmentContext as BaseActivity).showLoading(false)
                    }
                    ApiRequests.startCharmTest(fragmentContext, handler)
                    // Event 96 is sent only while fewer than three tests have been made.
                    if (AppConfig2.testCount < 3) {
                        StatsReporterHolder.instance().report(ActionCodes.codeHundred, 96, "")
                    }
                }

                override fun onPaySuccess() {
                }

                override fun interceptPayClick(): Boolean {
                    return false
                }
            }
        }

        rootView?.findViewById<Button>(R.id.bt_edit_profile)?.let{
            it.setOnClickListener( object : View.OnClickListener  {
                override fun onClick(view: View?) {
                    StatsReporterHolder.instance().report(ActionCodes.codeHundred, 34, "")
                    ActivityNavigator.openEditProfileDefault(fragmentContext)
                }

            })
        }

        // The question icon fades the help overlay in and a tap on the overlay fades it out; a tap
        // during a running fade is ignored.
        rootView?.findViewById<ImageView>(R.id.iv_why)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                animateHelp(true)
            }
        })


        rootView?.findViewById<RelativeLayout>(R.id.rl_help)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View){
                animateHelp(false)
            }
        }

        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Bottom padding of one title bar height keeps content clear of the bar at the bottom.
        var rootViews =  View.inflate(fragmentContext, R.layout.fragment_main_layout, null)
        rootViews.setPadding(0, 0, 0, resources.getDimension(R.dimen.title_bar_height).toInt())
        return rootViews
    }




    /**
     * When run is true the overlay is made visible before fading from 0 to 1; when false it fades
     * from 1 to 0 and is set to GONE only in the end listener, so it stays visible during the
     * fade.
     */
    private fun animateHelp(run: Boolean) {
        if (helpAnimator == null) {
            if (run) {
                rootView?.findViewById<RelativeLayout>(R.id.rl_help)?.visibility  = View.VISIBLE

                helpAnimator = ValueAnimator.ofFloat(0f, 1f)
            } else {
                helpAnimator = ValueAnimator.ofFloat(1f, 0f)
            }
            helpAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    var curValue = valueAnimator.animatedValue as Float
                    rootView?.findViewById<RelativeLayout>(R.id.rl_help)?.alpha = curValue
                }
            })
            helpAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation:Animator ){
                    // Clearing the field here is what lets the next animateHelp call start a new
                    // fade.
                    helpAnimator = null
                    if (!run) {
                        rootView?.findViewById<RelativeLayout>(R.id.rl_help)?.visibility  = View.GONE
                    }
                }

            })
            helpAnimator?.start()
        }
    }

    /**
     * When the payload carries a range, the pay button refreshes its token info; the views are
     * then refreshed whether or not the states changed, unlike in updateStateIfChanged.
     */
    fun setListener(
        payload: Envelope2.Payload?,
    ) {
        if (isViewReady) {
            if (payload?.range != null) {
                var info = payload!!.range
                info?.let {
                    rootView?.findViewById<PayButton>(R.id.pay_verify_suc)?.refreshTokenInfo()
                }
            }
            pageState = AppConfig2.pageState
            verifyState = AppConfig2.verifyState
            scoreState = AppConfig2.scoreState
            refreshViews()
        }
    }

    /**
     * Sets only the alpha of the content background view; the panels above it are left as they
     * are.
     */
    fun setContentAlpha(a:Float) {
        rootView?.findViewById<View>(R.id.v_content_bg)?.alpha = a
    }

    private fun playVerifyFinish(view: LottieAnimationView?) {
        view?.let {
            it.setAnimation("verify_finish.json")
            it.loop(true)
            it.playAnimation()
        }

    }

    /**
     * Both cases hide the loading view only when the host is a BaseActivity, matching the check in
     * onPayHide that showed it.
     */
    override fun onMessageReceived(msg: Message) {
        when (msg.what) {
            // Both 1013 and 1014 hide the loading view shown in onPayHide; 1013 also refreshes the
            // views when the states changed, refreshes the tabs and opens the charm screen when arg1 is 0.
            1013 -> {
                updateStateIfChanged()
                fragmentContext.let {
                    if (it is MainTabActivity) {
                        it.refreshTabs()
                    }
                }
                if (msg.arg1 == 0) {
                    ActivityNavigator.openCharm(fragmentContext, true)
                }

                if (fragmentContext is BaseActivity) {
                    (fragmentContext as BaseActivity).hideLoading()
                }

            }
            1014 -> {
                // The toast is shown only when the message carries a String; the loading view is
                // hidden in either case.
                if (msg.obj is String) {
                    ToastUtil.showToast(fragmentContext, msg.obj.toString())
                }

                if (fragmentContext is BaseActivity) {
                    (fragmentContext as BaseActivity).hideLoading()
                }
            }
        }
    }



    /**
     * The GlobalScope job is cancelled before the view is torn down so its ticks stop updating
     * views that are gone.
     */
    override fun onDestroyView() {
        verifyJob?.cancel()
        super.onDestroyView()
    }
}
