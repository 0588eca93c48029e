/*
 * Drives a charm-score page: it loads the avatar, starts a charm test or fetches ranking data
 * through ApiRequests, and receives replies in handleMessage, keyed by message code. The first
 * ranking reply fills the level chart and high-score list through applyScoreResult; later replies
 * go through appendNewScoreUsers, which uses the size of localScoreUsers to find the new entries.
 * Once a result is due, showScoreResult sets up the bottom buttons and playResultAnimation moves
 * the layout into its result position. Two GlobalScope jobs spin the medal and tick the
 * percentage; onDestroy cancels both. Page time is measured from startTime and reported once
 * before it is cleared.
 */
package com.solvano.heyfive.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import app.net.api.main.message.AccountResponse
import app.net.message.Envelope2

import app.net.common.Item

import com.avos.avoscloud.utils.StringUtils
import com.google.gson.JsonObject
import com.solvano.base.util.ImageLoader
import com.solvano.base.util.StatusBarUtil
import com.solvano.base.util.ToastUtil
import com.solvano.base.widget.TataGridLayoutManager
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CharmUserAdapter
import com.solvano.heyfive.bean.MailBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ResultCode
import com.solvano.heyfive.notification.MessageHandler
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.ImageHelper
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.view.PayButton

import kotlinx.android.synthetic.main.activity_charm.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 魅力中心
 */
class CharmActivity : BaseActivity() {

    private var adapter: CharmUserAdapter? = null
    /**
     * Price range from the 1009 reply; its max is sent as the price field in the pay reports.
     */
    private var myScoreInfo: Envelope2.Payload.Range? = null        //定价信息
    /**
     * Snapshots of AppConfig2.state and source taken in onCreate, before any reply can change
     * them; showScoreResult checks the pair (1, 2) to decide whether to post ResultCode(1).
     */
    private var initialState = 0                    //打开Activity时的魅力值检测状态
    private var initialSource = 0                   //初始化时的魅力值检测来源
    private var recordId = 0                        //魅力值报告id
    /**
     * rankValue and totalUsers are overwritten by every 1017 reply before the data is applied,
     * because the percentage code reads these fields rather than the reply.
     */
    private var rankValue = 0                       //排名
    private var totalUsers = 0                      //一共有多少个用户
    private var charmJob: Job? = null         //用于模拟魅力值百分比变化
    private var medalJob: Job? = null         //勋章旋转
    /**
     * Picks the handling of a 1017 reply: false sends it to applyScoreResult, true to
     * appendNewScoreUsers. resetCharmView sets it back to false.
     */
    private var dataLoaded = false                  //首次是否已经拿到数据
    /**
     * Zero means no open timing period: onStart sets it only when it is zero, and reportCharmTime
     * clears it so the same period is not reported twice.
     */
    private var startTime: Long = 0                 //进入页面时的时间
    private val highScoreUsers = ArrayList<Item>()  //高分值用户集合
    /**
     * Every entry of the last ranking list, of any level; its size is what appendNewScoreUsers
     * compares against to count new entries.
     */
    private var localScoreUsers =
        ArrayList<AccountResponse.Data.Entry>()  //本地已有的打分用户，用于判断是否有新数据
    /**
     * Defaults to 5 when the intent carries no source extra; it is sent as the "score" field when
     * the pay button is clicked.
     */
    private var charmSource = 5                     //魅力值检测来源

    //魅力值比例基数
    @Suppress("PrivatePropertyName")
    val basePercent = 15

    //接收排行邮件
    private val mailListener = object : MessageHandler.ListenerRegistry.MailListener {
        // Mail with action 5 re-fetches the ranking only while the ratio chart sits at y 0, which
        // is where resetCharmView and the intro animation leave it; after the result animation has
        // moved it up, such mail is ignored.
        override fun onMail(bean: MailBean) {
            if (bean.action == 5 && charmRatioLayout != null) {
                if (charmRatioLayout.y == 0f) {
                    openRankingPage()
                }
            }
        }
    }

    // 模拟魅力值从0到计算值的过程
    private fun startProgressCounter() {
        // Cancels any earlier counter so that only one loop edits the percentage text.
        charmJob?.cancel()
        charmJob = GlobalScope.launch {
            while (true) {
                // Ends the loop once the rank reaches the user count; the loop only runs while
                // rankValue < totalUsers, so rankValue > 0 implies totalUsers is at least 2 and
                // the divisor below is at least 1.
                if (rankValue >= totalUsers) break
                launch(Dispatchers.Main) {
                    val text = tv_charm_pro.text.toString()
                    // Drops the trailing % sign. Placeholders such as "?%" fail the digit check,
                    // so the counter leaves them alone.
                    val digits = text.subSequence(0, tv_charm_pro.text.length - 1).toString()
                    if (StringUtils.isDigitString(digits)) {
                        // Ticks only after the first-time intro animation has hidden itself.
                        if (lav_first_charm.visibility == View.GONE) {  //如果不是第一次
                            var base = digits.toInt()
                            var num = basePercent
                            // Target percentage: with rankValue 3 and totalUsers 11 it is 15 +
                            // 3*85/10 = 40 in integer maths. With rankValue 0 it stays at
                            // basePercent, 15.
                            if (rankValue > 0) num += rankValue * (100 - basePercent) / (totalUsers - 1)
                            // Adds one point per tick and stops one below the target, e.g. at 39
                            // for a target of 40. Each value is saved to AppConfig2.savedPercent
                            // so that updateCharmPercent never shows a lower number.
                            if (base < num - 1) {
                                base += 1
                                tv_charm_pro.text = "$base%"
                                AppConfig2.savedPercent = base
                            }
                        }
                    }
                }
                // Ticks every second while the rank is 0 and every three seconds otherwise.
                if (rankValue == 0) {
                    delay(1000)
                } else {
                    delay(3000)
                }
            }
        }
    }

    /**
     * 首次进入时的入场动画：分数信息和比例图从上方移入
     */
    private fun startIntroAnimation() {
        // Each block starts one full height above the top. The target is the distance to travel,
        // so start + 1 * target lands back on the block's current y.
        val roundHeight = -cl_score_info.height.toFloat()
        val roundTarget = cl_score_info.y - roundHeight
        val ratioHeight = -charmRatioLayout.height.toFloat()
        val ratioTarget = charmRatioLayout.y - ratioHeight
        // Hides both blocks above the screen before the first-time animation plays.
        cl_score_info.y = roundHeight
        charmRatioLayout.y = ratioHeight

        lav_first_charm.visibility = View.VISIBLE
        lav_first_charm.setAnimation("charm_first_start.json")
        lav_first_charm.loop(false)
        // Once the one-shot animation ends it becomes GONE; that is the cue for
        // startProgressCounter to start ticking and for reportCharmTime to skip the extra report.
        lav_first_charm.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                lav_first_charm.visibility = View.GONE
            }
        })
        lav_first_charm.playAnimation()

        val roundAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500)
        roundAnimator.addUpdateListener {
            // With height h and y0 = 0, y goes from -h at value 0 to 0 at value 1.
            cl_score_info.y = roundHeight + (it.animatedValue as Float) * roundTarget
        }
        // Waits 6 seconds, while the first-time animation plays, before sliding the score block
        // in.
        roundAnimator.startDelay = 6000
        roundAnimator.start()

        // 比例图移入动画
        val ratioAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500)
        ratioAnimator.addUpdateListener {
            val v = it.animatedValue as Float
            // The offset runs from -1 to 1 times the target, so the chart covers twice the
            // distance. With h = 300 and y0 = 0 it goes from -600, through -300 halfway, to 0.
            charmRatioLayout.y = ratioHeight + ratioTarget * (v - 0.5f) * 2f
        }
        ratioAnimator.addListener(object : AnimatorListenerAdapter() {
            // When the chart has finished moving in, the ranking data is fetched; this is how the
            // flow goes on after a new test.
            override fun onAnimationEnd(animation: Animator?) {
                openRankingPage()
            }
        })
        // Starts 200 ms after the score block, so the two slide in one after the other.
        ratioAnimator.startDelay = 6200
        ratioAnimator.start()
    }

    /**
     * 是否显示往期魅力值
     */
    private fun updateScoreHistoryVisibility() {
        var isShow = false
        // The history link shows only in phase 1, while the back button is visible, and when state
        // >= 2, source == 2 and ratio >= 3. Anything else hides it.
        if (AppConfig2.phase == 1) {
            if (iv_back.visibility == View.VISIBLE) {
                isShow = (AppConfig2.state >= 2 && AppConfig2.source == 2 && AppConfig2.ratio >= 3)
            }
        }
        tv_score_history.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 上传魅力值页面时间埋点
     */
    private fun reportCharmTime() {
        val json = JsonObject()
        json.addProperty("scoreId", AppConfig2.scoreId)
        // Elapsed time on the page in milliseconds, measured from the moment onStart recorded.
        json.addProperty("time", System.currentTimeMillis() - startTime)
        MarkReporter.StatsReporterHolder.get()
            .report(ActionCodes.codeBecome, 136, json.toString())
        // A second report is sent if the first-time animation is still playing when the time is
        // reported.
        if (lav_first_charm.visibility == View.VISIBLE) {
            MarkReporter.StatsReporterHolder.get()
                .report(ActionCodes.codeBecome, 135, json.toString())
        }
        // Clearing the start time ends this timing period: onDestroy will not report it again, and
        // the next onStart starts a new one.
        startTime = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. For both request codes the list is redrawn, and 2002 also
        // runs the pay-hide path, which may restart the test.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2005 -> {
                    adapter?.notifyDataSetChanged()
                }

                2002 -> {
                    adapter?.notifyDataSetChanged()
                    payButton.onPayClickListener?.onPayHide()
                }
            }
        }
    }

    override fun onBackPressed() {
        // While the back button is hidden, after a rescore has finished, the back key does
        // nothing.
        if (iv_back.visibility == View.VISIBLE) {    //如果显示返回按钮
            super.onBackPressed()
            val json = JsonObject()
            json.addProperty("scoreId", AppConfig2.scoreId)
            MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 138, json.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm)

        // Captured before loadCharmData starts any request.
        initialState = AppConfig2.state
        initialSource = AppConfig2.source

        iv_back.setOnClickListener { onBackPressed() }
        // The title bar's height is the icon bar plus the status bar, because onStart makes the
        // status bar transparent and the title is drawn beneath it.
        rl_title.layoutParams.height =
            resources.getDimension(R.dimen.title_bar_icon).toInt() + StatusBarUtil.getStatusBarHeight(
                activity()
            )

        rv_high_score_user.layoutManager =
            TataGridLayoutManager(activity(), 3, GridLayoutManager.VERTICAL, false)
        // The adapter holds the highScoreUsers list itself, so each change to that list has to be
        // followed by a notify call.
        adapter = CharmUserAdapter(activity(), highScoreUsers)
        rv_high_score_user.adapter = adapter

        //使用斜体字体
        val typeface = PhoneUtils.instance.loadBlackItalicFont(activity())
        tv_charm_number.typeface = typeface
        tv_score_history.setOnClickListener {
            ActivityNavigator.openScoreHistory(activity())
            MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 55, "")
        }

        payButton.onPayClickListener = object : PayButton.OnPayClickListener {
            override fun onPaySuccess() {
            }

            // Builds the click report, then returns true after handling the click itself when the
            // avatar error hint is shown (open profile editing, close this page), and false
            // otherwise.
            override fun interceptPayClick(): Boolean {
                val json = JsonObject()
                json.addProperty("scoreId", AppConfig2.scoreId)
                // state is 2 when ratio is below 3, otherwise 1.
                json.addProperty("state", if (AppConfig2.ratio < 3) 2 else 1)
                json.addProperty("score", charmSource)
                return if (tv_error_hint.visibility == View.VISIBLE) {  //如果是头像违规按钮提示点击跳去编辑页面
                    MarkReporter.StatsReporterHolder.get()
                        .report(ActionCodes.codeBecome, 143, json.toString())
                    ActivityNavigator.openEditProfile(activity(), true)
                    finish()
                    true
                } else {
                    MarkReporter.StatsReporterHolder.get()
                        .report(ActionCodes.codeBecome, 142, json.toString())
                    false
                }
            }

            override fun onPayHide() {
                // Does something only if test chances remain. It hides the rescore hint and the
                // pay button, then starts a new test whose reply comes back through handleMessage.
                if (PhoneUtils.instance.hasRemainingChances(activity())) {  //还有剩余机会，重新拉取页面
                    rl_recharm_hint.visibility = View.GONE          //隐藏重复消费提示
                    payButton.setPayShow(false)
                    setLoading(false)
                    ApiRequests.instance.startCharmTest(activity(), handler())
                    val json = JsonObject()
                    myScoreInfo?.let {
                        json.addProperty("price", it.max)
                    }
                    MarkReporter.StatsReporterHolder.get()
                        .reportNow(ActionCodes.codeBecome, 57, json.toString())
                }
            }

            override fun onPayShow() {
                val json = JsonObject()
                json.addProperty("free", 0)          //是否免费消费
                json.addProperty("freeCount", 0)     //还剩多少免费次数
                myScoreInfo?.let {
                    json.addProperty("price", it.max)      //价格信息
                }
                MarkReporter.StatsReporterHolder.get()
                    .report(ActionCodes.codeBecome, 56, json.toString())

                val j1 = JsonObject()
                j1.addProperty("state", if (AppConfig2.isVip) 1 else 2)     //是否会员

                // Sends one report code for a non-VIP user with no test chances left and another
                // for every other case, both with the VIP state attached.
                if (!AppConfig2.isVip && AppConfig2.charmTestChances <= 0) {
                    MarkReporter.StatsReporterHolder.get()
                        .reportNow(ActionCodes.codeBecome, 204, j1.toString())
                } else {
                    MarkReporter.StatsReporterHolder.get()
                        .reportNow(ActionCodes.codeBecome, 205, j1.toString())
                }
            }
        }
        // A long press opens the V1 report page, a short press the other report page. Both close
        // this page first when the back button is hidden. Returning true consumes the long press,
        // so the click listener does not also fire.
        bt_charm_result.setOnLongClickListener {
            if (iv_back.visibility == View.GONE) {   //返回键隐藏时，打开报告后关闭该页面
                finish()
                //打开报告页
                CharmReportV1Activity.start(activity(), recordId, true)
            } else {
                CharmReportV1Activity.start(activity(), recordId, false)
            }
            val json = JsonObject()
            json.addProperty("scoreId", AppConfig2.scoreId)
            json.addProperty("state", 1)
            MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 141, json.toString())
            true
        }

        bt_charm_result.setOnClickListener {
            if (iv_back.visibility == View.GONE) {   //返回键隐藏时，打开报告后关闭该页面
                finish()
                //打开报告页
                CharmReportActivity.start(activity(), recordId, true)
            } else {
                CharmReportActivity.start(activity(), recordId, false)
            }
            val json = JsonObject()
            json.addProperty("scoreId", AppConfig2.scoreId)
            json.addProperty("state", 1)
            MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 141, json.toString())
        }
        // Starts loading before the intent extras are read; charmSource is only used later, when
        // the pay button is clicked.
        loadCharmData()
        val playFirstAnimation = intent.getBooleanExtra("intent_play_first_animation", false)
        charmSource = intent.getIntExtra("intent_charm_source", 5)
        if (playFirstAnimation)
            // Posted to the title view so that the heights and positions read by
            // startIntroAnimation are already measured.
            rl_title.post {
                startIntroAnimation()
            }
        // Paired with removeMailListener in onDestroy, so the listener does not outlive the page.
        MessageHandler.addMailListener(mailListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageHandler.removeMailListener(mailListener)
        // Both coroutines run in GlobalScope and would keep updating views after the page is gone
        // if they were not cancelled here.
        charmJob?.cancel()
        medalJob?.cancel()
        // Reports the time only if onStop has not already reported and cleared it.
        if (startTime != 0L) reportCharmTime()
    }

    /**
     * 让列表的父布局获取焦点
     */
    override fun onResume() {
        super.onResume()
        // Moves focus onto the list's parent view, so the RecyclerView itself does not hold it
        // when the page resumes.
        val parent = rv_high_score_user.parent as View
        parent.isFocusable = true
        parent.isFocusableInTouchMode = true
        parent.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setTransparentStatusBar(activity(), true)
        // A new timing period and a page-visit event (1, 1) begin only when no period is open.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
            ApiRequests.instance.sendPageVisit(activity(), 1, 1, null)
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs only when the app as a whole has gone to the background, not when another page of
        // the app covers this one. The time is reported only for source 2, so for other sources
        // startTime stays set and the next onStart sends no new visit.
        if (startTime != 0L && PhoneUtils.instance.isAppInBackground()) {
            if (AppConfig2.source == 2) reportCharmTime()
            ApiRequests.instance.sendPageVisit(activity(), 1, 2, null)
        }
    }

    /**
     * 魅力值进度百分比
     */
    @SuppressLint("SetTextI18n")
    private fun updateCharmPercent(rankValue: Int) {
        // The shown percentage starts one rank lower than the counter's: rankValue 3 of 11 gives
        // 15 + 2*85/10 = 32. A rank of 0 shows 0%, and maxOf keeps the divisor at least 1.
        val percent =
            if (rankValue > 0) (basePercent + (rankValue - 1) * (100 - basePercent) / maxOf(totalUsers - 1, 1)) else 0
        val saveData = AppConfig2.savedPercent
        // A higher saved value wins, so the percentage never goes down between replies; a lower
        // computed value is not saved.
        if (saveData > percent) {
            tv_charm_pro.text = "$saveData%"
        } else {
            tv_charm_pro.text = "$percent%"
            AppConfig2.savedPercent = percent
        }
    }

    /**
     * 首次拉取到数据时显示数据
     */
    private fun applyScoreResult(data: AccountResponse.Data) {
        // Set first, so that any later 1017 reply goes to appendNewScoreUsers.
        dataLoaded = true
        var lower = 0           //random
        var under = 0           //low
        var same = 0            //normal
        var above = 0           //high
        var superior = 0        //super

        // Counts entries per level 1 to 5 for the chart. Levels 4 and 5 also go into the
        // high-score list, and every entry, including any outside 1 to 5, is kept in
        // localScoreUsers.
        for (s in data.scoreMeUserList) {
            when (s.level) {
                1 -> lower++
                2 -> under++
                3 -> same++
                4 -> {
                    above++
                    highScoreUsers.add(s.userInfo)
                }

                5 -> {
                    superior++
                    highScoreUsers.add(s.userInfo)
                }
            }
            localScoreUsers.add(s)
        }
        adapter?.notifyDataSetChanged()
        updateHighScoreVisibility()
        charmRatioLayout.setColumnCounts(lower, under, same, above, superior)
        // If the result is ready it is shown with no animation (duration 1 ms). Otherwise the raw
        // score and the percentage are shown and the counter starts ticking.
        if (data.showResult) {
            showScoreResult(data, false)
        } else {
            tv_charm_number.text = "${data.score}"
            updateCharmPercent(rankValue)
            startProgressCounter()
        }
        val json = JsonObject()
        json.addProperty("scoreId", AppConfig2.scoreId)
        MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 139, json.toString())
    }

    /**
     * 重置魅力值页面
     */
    private fun resetCharmView() {
        // Puts the view back in its pre-result state: the chart at the top at y 0, the score
        // block, list title and list stacked below it, and the avatar number at the right edge.
        charmRatioLayout.setColumnCounts(0, 0, 0, 0, 0)      //重置比例图
        updateScoreHistoryVisibility()              //是否隐藏历史记录按钮
        tv_charm_number.text = "0"                            //重置分数
        tv_charm_pro.text = "0%"                            //重置百分比
        ll_bottom_button.visibility = View.GONE             //隐藏底部按钮
        tv_error_hint.visibility = View.GONE                //隐藏错误提示
        val params = iv_avatar.layoutParams                     //重置头像大小
        // The avatar goes back to dp130; playResultAnimation later resizes it from this width to
        // dp115.
        params.width = resources.getDimension(R.dimen.dp130).toInt()
        params.height = resources.getDimension(R.dimen.dp130).toInt()
        iv_avatar.layoutParams = params
        // The back button is visible again, which lets the back key, the history link and the
        // non-finishing report launch work.
        iv_back.visibility = View.VISIBLE                       //显示返回键
        iv_charm_fail.visibility = View.GONE

        charmRatioLayout.y = 0f
        cl_score_info.y = charmRatioLayout.y + charmRatioLayout.height                 //分数信息位置
        tv_high_score_user.y = cl_score_info.y + cl_score_info.height
        rv_high_score_user.y = tv_high_score_user.y + tv_high_score_user.height

        // Right-aligns the number block: the block's width minus its left padding minus its own
        // width.
        cl_avatar_number.x = cl_score_info.width * 1f - cl_score_info.paddingLeft - cl_avatar_number.width
        v_bg.alpha = 1f                                         //背景透明度为1
        ll_charm_pro.alpha = 1f                                 //魅力值透明度为1
        iv_charm_state.scaleX = 1f
        iv_charm_state.scaleY = 1f                            //标签大小恢复原样
        // The result tag is fully transparent at scale 1; the result animation fades it in.
        iv_charm_state.alpha = 0f                              //透明度为0
        iv_charm_state.y = 0f

        //清空分数和相关标识
        dataLoaded = false
        localScoreUsers.clear()
        highScoreUsers.clear()
        adapter?.notifyDataSetChanged()
        updateHighScoreVisibility()
    }

    /**
     * 拉取排行数据
     */
    private fun openRankingPage() {
        ApiRequests.instance.fetchCharmResult(activity(), handler())
    }

    /**
     * 标题和列表的显示和隐藏
     */
    private fun updateHighScoreVisibility() {
        if (highScoreUsers.isNotEmpty()) {
            tv_high_score_user.visibility = View.VISIBLE
            rv_high_score_user.visibility = View.VISIBLE
        } else if (highScoreUsers.isEmpty()) {
            // INVISIBLE rather than GONE, so the empty list and its title keep their space.
            tv_high_score_user.visibility = View.INVISIBLE
            rv_high_score_user.visibility = View.INVISIBLE
        }
    }

    private fun loadCharmData() {
        // 勋章持续旋转
        medalJob?.cancel()
        // Rotates the medal by 1 degree every 10 ms, about one full turn every 3.6 seconds, until
        // onDestroy or the next call cancels the job.
        medalJob = GlobalScope.launch {
            while (true) {
                if (!isActive) break
                launch(Dispatchers.Main) {
                    iv_medal.rotation = iv_medal.rotation + 1
                }
                delay(10)
            }
        }
        ImageLoader.loadUrlSimple(
            activity(), ImageHelper.getThumbUrl(AppConfig2.avatarUrl), iv_avatar
        )
        updateScoreHistoryVisibility()
        ApiRequests.instance.fetchUserKeyInfo(activity(), AppConfig2.userKey, handler())
        // Phase 0 shows placeholder text and loads nothing more. Phase 1 with state 0 and source 0
        // starts a test. Every other case fetches the ranking directly.
        if (AppConfig2.phase == 0) {
            tv_charm_number.text = "??"
            tv_charm_pro.text = "?%"
        } else if (AppConfig2.phase == 1 && AppConfig2.state == 0 && AppConfig2.source == 0) { //第一次拉取页面
            ApiRequests.instance.startCharmTest(activity(), handler())
        } else {     //非第一次进行排名展示
            openRankingPage()
        }
    }

    /**
     * Clicks the pay button in code, which runs its listener just as a tap would.
     */
    fun clickPayButton() {
        payButton.callOnClick()
    }

    /**
     * 显示得分结果
     */
    private fun showScoreResult(a: AccountResponse.Data, animate: Boolean) {
        // Stops the percentage counter before setting the text to 100%, so the counter cannot
        // overwrite it.
        charmJob?.cancel()
        tv_charm_pro.text = "100%"
        ll_bottom_button.visibility = View.VISIBLE              //底部打分模块显示
        val hasNot24Hour =
            a.scoreMeUserList.any { System.currentTimeMillis() / 1000 - it.userInfo.lastTime < 24 * 3600 }
        // The rescore hint appears only when no rescore is running, ratio >= 3 and no scorer is
        // from the last 24 hours. It shows one of four random texts and hides on tap.
        if (!AppConfig2.isRescoring && AppConfig2.ratio >= 3 && !hasNot24Hour) {
            MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 203, "")
            rl_recharm_hint.visibility = View.VISIBLE
            rl_recharm_hint.setOnClickListener {
                rl_recharm_hint.visibility = View.GONE
            }
            tv_reCharm.setText(
                intArrayOf(
                    R.string.string_id_recharm_hint1, R.string.string_id_recharm_hint2,
                    R.string.string_id_recharm_hint3, R.string.string_id_recharm_hint4
                )[(0..3).random()]
            )
        } else {
            rl_recharm_hint.visibility = View.GONE
        }
        when (a.canRescore) {
            true -> {
                bt_charm_result.visibility = View.VISIBLE
                // After a rescore the flag is cleared and the pay button and back button are
                // hidden. With the back button gone, the report buttons close this page and the
                // back key does nothing.
                if (AppConfig2.isRescoring) {
                    AppConfig2.isRescoring = false
                    payButton.visibility = View.GONE
                    bt_charm_result.text = getString(R.string.string_id_charm_my_result)
                    iv_back.visibility = View.GONE          //隐藏返回按钮
                    updateScoreHistoryVisibility()
                } else {
                    payButton.visibility = View.VISIBLE
                    payButton.setPayButtonStyle(
                        R.drawable.round_main_red_bg,
                        R.color.white,
                        R.dimen.button_text_size,
                        getString(R.string.string_id_re_score)
                    )
                    payButton.setButtonClickable(true)
                    bt_charm_result.text = getString(R.string.string_id_charm_result)
                }
            }

            false -> {
                payButton.visibility = View.VISIBLE
                // When photoStatus is 2, the error hint is shown, and that turns pay clicks into a
                // jump to profile editing. While verifyStep is 0 the button shows the verifying
                // text and cannot be clicked.
                if (AppConfig2.photoStatus == 2) {
                    tv_error_hint.visibility = View.VISIBLE  //底部提示头像问题显示
                    if (AppConfig2.verifyStep == 0) {
                        payButton.setPayButtonStyle(
                            R.drawable.big_round_rect_black,
                            R.color.white,
                            R.dimen.button_text_size,
                            getString(R.string.string_id_avatar_verifying)
                        )
                        payButton.setButtonClickable(false)
                    } else {
                        payButton.setPayButtonStyle(
                            R.drawable.round_main_red_bg,
                            R.color.white,
                            R.dimen.button_text_size,
                            getString(R.string.string_id_change_photo_re_score)
                        )
                        payButton.setButtonClickable(true)
                    }
                } else {
                    payButton.setPayButtonStyle(
                        R.drawable.round_main_red_bg,
                        R.color.white,
                        R.dimen.button_text_size,
                        getString(R.string.string_id_re_score)
                    )
                    payButton.setButtonClickable(true)
                }
                bt_charm_result.visibility = View.GONE
            }
        }
        tv_charm_number.text = "${a.score}"
        if (initialState == 1 && initialSource == 2) {
            EventBus.getDefault().post(ResultCode(1))
        }
        // canRescore chooses the success or failure look. animate chooses a 500 ms transition
        // (true) or a jump in 1 ms (false).
        playResultAnimation(a.canRescore, animate)
        val json = JsonObject().also {
            it.addProperty("scoreId", AppConfig2.scoreId)
            it.addProperty("scoreNum", a.score)
        }
        MarkReporter.StatsReporterHolder.get().report(ActionCodes.codeBecome, 140, json.toString())
    }

    /**
     * 追加新来的打分用户，只处理本地还没有的部分
     */
    private fun appendNewScoreUsers(c: AccountResponse.Data) {
        val list = ArrayList<AccountResponse.Data.Entry>()
        list.addAll(c.scoreMeUserList)
        // Returns if the list has not grown. New entries are taken to be at the front: with 5
        // stored and 8 received, the first 3 are new.
        if (list.size <= localScoreUsers.size) return
        val newUsers = list.subList(0, list.size - localScoreUsers.size)
        // The whole new list replaces the stored one, so the next reply is compared against 8.
        localScoreUsers = list
        val newHighScoreUser = ArrayList<Item>()
        for (user in newUsers) {
            // Adds each new avatar to the chart at once, using the first element of avator; levels
            // 4 and up are saved for the list.
            charmRatioLayout.addAvatar(user.level, user.userInfo.avator[0])
            if (user.level >= 4) newHighScoreUser.add(user.userInfo)
        }
        //追加数据业务处理
        rl_title.postDelayed({
            highScoreUsers.addAll(newHighScoreUser)
            // Notifies only the added range: with 2 users before and 3 new, the range starts at 2
            // with count 3.
            adapter?.notifyItemRangeChanged(highScoreUsers.size - newHighScoreUser.size, newHighScoreUser.size)
            updateHighScoreVisibility()
            // Scores of more than three characters are cut to their first three, e.g. 1234 is
            // shown as "123".
            if ("${c.score}".length > 3) tv_charm_number.text = "${c.score}".subSequence(0, 3)
            else tv_charm_number.text = "${c.score}"
            if (c.showResult) {
                showScoreResult(c, true)
            } else {
                updateCharmPercent(rankValue)
            }
        }, 1300)
    }

    /**
     * 播放结果动画：比例图上移，头像移到中间并放大，显示结果图标
     */
    private fun playResultAnimation(succeed: Boolean, ignoreProgress: Boolean) {
        // 移动的头像大小距离
        val avatarWidth = iv_avatar.width
        // The avatar's size change is dp115 minus its current width. It is added linearly to width
        // and height as the animation runs.
        val avatarDX = resources.getDimension(R.dimen.dp115) - avatarWidth

        // 比例图向上移出的距离
        val ratioStart = charmRatioLayout.y
        // The chart ends at minus its own height, i.e. just above its parent's top edge.
        val ratioDY = (-charmRatioLayout.height - ratioStart)

        // 分数信息移动到标题栏下方的距离
        val roundHeight = cl_score_info.y
        // The score block moves so that it ends at the bottom edge of the title bar.
        val roundTarget = rl_title.y + rl_title.height - roundHeight

        // 结果标签和头像分数的移动
        iv_charm_state.scaleX = 1.5f
        iv_charm_state.scaleY = 1.5f
        iv_charm_state.y = 0f
        val start = iv_charm_state.y
        // With start at 0 this is dp120, the tag's total drop.
        val tagMoveY = iv_charm_state.y + resources.getDimension(R.dimen.dp120) - start
        val avatarNumberX = cl_avatar_number.x
        // Shifts the number block so that it is centred in the score block's width, less its left
        // padding.
        val avatarNumberDX = (cl_score_info.width * 1f - cl_score_info.paddingLeft) / 2f - cl_avatar_number.width / 2f - avatarNumberX
        if (succeed) {
            iv_charm_state.setImageResource(R.mipmap.charm_icon_suc)
        } else {
            iv_charm_state.setImageResource(R.mipmap.charm_icon_fail)
        }
        val startTime = 200
        // 标签先缩小，再放大，最后恢复原大小
        GlobalScope.launch {
            delay(startTime.toLong())
            var step = 1
            while (step < 4) {
                launch(Dispatchers.Main) {
                    when (step) {
                        1 -> {
                            iv_charm_state.scaleX -= 0.05f
                            iv_charm_state.scaleY -= 0.05f
                            if (iv_charm_state.scaleX < 0.9f) {
                                step = 2
                            }
                        }

                        2 -> {
                            iv_charm_state.scaleX += 0.03f
                            iv_charm_state.scaleY += 0.03f
                            if (iv_charm_state.scaleX > 1.1f) {
                                step = 3
                            }
                        }

                        3 -> {
                            iv_charm_state.scaleX -= 0.03f
                            iv_charm_state.scaleY -= 0.03f
                            if (iv_charm_state.scaleX <= 1f) {
                                step = 4
                            }
                        }
                    }
                }
                delay(20)
            }
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val v = it.animatedValue as Float
            charmRatioLayout.y = ratioStart + v * ratioDY           //图表的移动
            cl_score_info.y = roundHeight + v * roundTarget
            // The views below the score block follow it each frame; when the avatar error hint is
            // shown it is placed between the score block and the list title.
            if (tv_error_hint.visibility == View.VISIBLE) {  //如果显示头像问题提示
                tv_error_hint.y = cl_score_info.y + cl_score_info.height
                tv_high_score_user.y = tv_error_hint.y + tv_error_hint.height
            } else {
                tv_high_score_user.y = cl_score_info.y + cl_score_info.height
            }
            rv_high_score_user.y = tv_high_score_user.y + tv_high_score_user.height
            cl_avatar_number.x = avatarNumberX + avatarNumberDX * v//头像移动中央
            // Over the run the background and the percentage fade from 1 to 0 and the tag fades in
            // from 0 to 1.
            v_bg.alpha = 1 + v * (-1f)                              //背景透明度变化
            ll_charm_pro.alpha = 1 + v * (-1f)                      //魅力百分比透明度
            iv_charm_state.alpha = 0 + v * 1f                       //标签透明度
            iv_charm_state.y = start + v * tagMoveY
            val params = iv_avatar.layoutParams
            params.width = (avatarWidth + v * avatarDX).toInt()
            params.height = (avatarWidth + v * avatarDX).toInt()
            iv_avatar.layoutParams = params
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Success plays the two one-shot animations, each hiding itself when it ends.
                // Failure shows the fail icon offset from the avatar's on-screen position: a third
                // of the avatar's width to the right and up.
                if (succeed) {
                    lav_charm_suc_src.visibility = View.VISIBLE
                    lav_charm_suc_src.setAnimation("charm_suc_src.json")
                    lav_charm_suc_src.loop(false)
                    lav_charm_suc_src.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            lav_charm_suc_src.visibility = View.GONE
                        }
                    })
                    lav_charm_suc_src.playAnimation()

                    lav_charm_suc_bg.visibility = View.VISIBLE
                    lav_charm_suc_bg.setAnimation("charm_suc_bg.json")
                    lav_charm_suc_bg.loop(false)
                    lav_charm_suc_bg.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            lav_charm_suc_bg.visibility = View.GONE
                        }
                    })
                    lav_charm_suc_bg.playAnimation()
                } else {
                    val location = IntArray(2)
                    iv_avatar.getLocationOnScreen(location)
                    iv_charm_fail.x = location[0] + iv_avatar.width / 3f
                    iv_charm_fail.y = location[1] - iv_avatar.width / 3f
                    iv_charm_fail.visibility = View.VISIBLE
                }
            }
        })
        // 500 ms when animating; 1 ms makes the layout jump to its final state almost at once.
        if (ignoreProgress) {
            animator.duration = 500
        } else {
            animator.duration = 1
        }
        animator.start()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1009 -> {
                if (msg.obj is Envelope2.Payload) {
                    val load = msg.obj as Envelope2.Payload
                    // Stores the price range, then refreshes the pay button once the new
                    // information is in.
                    myScoreInfo = load.range
                    payButton.refreshTokenInfo()      //更新权益信息之后调用
                }
            }

            1010 -> {
                if (msg.obj is String) ToastUtil.showToast(activity(), msg.obj.toString())
            }

            1017 -> {
                if (msg.obj is AccountResponse.Data) {
                    val load = msg.obj as AccountResponse.Data
                    // Stores the ids and counters before applying the data, because the apply
                    // paths read rankValue and totalUsers from fields.
                    recordId = load.recordId
                    rankValue = load.rankValue
                    totalUsers = load.totalUsers
                    if (!dataLoaded) applyScoreResult(load)
                    else appendNewScoreUsers(load)
                }
            }

            1018 -> {
                if (msg.obj is String) ToastUtil.showToast(activity(), msg.obj.toString())
            }

            // Clears the page and replays the intro; when the intro ends, it fetches the ranking
            // again.
            1013 -> {
                dismissLoading()
                resetCharmView()
                startIntroAnimation()
            }

            // Shows the message if one came with the reply, drops the loading state and closes the
            // page.
            1014 -> {
                if (msg.obj is String) ToastUtil.showToast(activity(), msg.obj.toString())
                dismissLoading()
                finish()
            }
        }
    }
}
