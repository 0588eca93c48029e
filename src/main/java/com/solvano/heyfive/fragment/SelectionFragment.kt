/*
 * Runs a selection screen with two entry cards and a row of four recommended filters. refreshViews
 * binds the cards from AppConfig2 state and attaches their click handlers. The high-score card
 * opens UserProfileListActivity directly for VIP users. Other users go through
 * checkHighScoreAccess, which queries a free-use check off the main thread and then shows a price
 * panel or a VIP pay guide, or opens the list. Pay screens use request codes 2001 and 2004, and
 * onActivityResult replays the matching card click on RESULT_OK. Filter data arrives as message
 * 1037 on the shared handler and is bound by applyRecommendData, which also starts a countdown
 * whose finish fetches the filters again.
 */
package com.solvano.heyfive.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.net.message.CacheRequest2

import com.solvano.base.util.ToastUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.activity.UserProfileListActivity
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.util.PropsService
import com.solvano.heyfive.view.RecommendFilterLayout

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import org.json.JSONObject

class SelectionFragment : BaseFragment() {

    /**
     * The only timer, owned by startCountdown; it is cancelled before a replacement is created, so
     * at most one countdown from that method runs at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Runs ApiRequests.checkHighScoreFreeUsed on the io scheduler and handles its Boolean on the
     * main thread. A false result opens the list at once. A true result with pricePayEnabled uses
     * rlPrice as a two-step confirm: the first tap only reveals the panel, and a tap while it is
     * visible logs 244 and opens the list if checkChatQuota passes for highScorePrice. With
     * pricing off, a VIP pay guide is shown instead. Errors go to IgnoreErrorConsumer, so a failed
     * check leaves the screen unchanged.
     */
    private fun checkHighScoreAccess() {
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                val isSessionValid = ApiRequests.instance.checkHighScoreFreeUsed(fragmentContext)
                // A single value is emitted and onComplete is never called; an exception thrown
                // here is routed by Observable.create to onError, and from there to
                // IgnoreErrorConsumer.
                emitter.onNext(isSessionValid)
            }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) // 在主线程处理结果
            .subscribe(object : Consumer<Boolean> {
                override fun accept(isValid: Boolean) {
                    if (isValid) {
                        if (AppConfig2.pricePayEnabled) {
                            // requireView needs the fragment's view to still exist when the result
                            // is delivered on the main thread.
                            val priceLayout = requireView().findViewById<RelativeLayout>(R.id.rlPrice)
                            if (priceLayout.visibility == View.VISIBLE) {
                                val jsonData = JSONObject().apply {
                                    // source is 1 when gender equals AppConfig.stateTwo, otherwise
                                    // 2.
                                    put("source", if (AppConfig2.gender == AppConfig.stateTwo) 1 else 2)
                                }
                                PropsService.factory.getInstance().logEvent(0, 244, jsonData.toString())
                                if (PhoneUtils.instance.checkChatQuota(fragmentContext, AppConfig2.highScorePrice)) {
                                    openProfileList()
                                }
                            } else {
                                val highScoreLayout = requireView().findViewById<RelativeLayout>(R.id.rlPrice)
                                highScoreLayout.visibility = View.VISIBLE
                            }
                        } else {
                            val jsonData = JSONObject().apply {
                                // The mapping differs from the priced branch: any gender other
                                // than stateTwo gives 3, and stateTwo gives 2.
                                put("source", if (AppConfig2.gender != AppConfig.stateTwo) 3 else 2)
                            }
                            PropsService.factory.getInstance().logEvent(0, 241, jsonData.toString())
                            // The first listener logs 242 and opens the list if checkChatQuota
                            // passes. The second logs 243 and opens VIP pay with request code
                            // 2001, whose RESULT_OK makes onActivityResult click rlHighScoreLayout
                            // again. The guide is anchored to rlHighScoreLayout.
                            PopupHelper.instance.showVipPayGuide(
                                fragmentContext,
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        PropsService.factory.getInstance().logEvent(0, 242, jsonData.toString())
                                        PopupHelper.instance.dismiss()
                                        if (PhoneUtils.instance.checkChatQuota(fragmentContext, AppConfig2.highScorePrice)) {
                                            openProfileList()
                                        }
                                    }
                                },
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        PropsService.factory.getInstance().logEvent(0, 243, jsonData.toString())
                                        PopupHelper.instance.dismiss()
                                        ActivityNavigator.openVipPay(
                                            this@SelectionFragment,
                                            2001,
                                            if (AppConfig2.gender == AppConfig.stateTwo) 10 else 11
                                        )
                                    }
                                },
                                2001,
                                requireView().findViewById(R.id.rlHighScoreLayout)
                            )
                        }
                    } else {
                        // A false result from the free-use check skips every payment step and
                        // opens the list directly.
                        openProfileList()
                    }
                }
            }, IgnoreErrorConsumer) // 忽略错误
    }
    /**
     * Logs page event 211 with VIP, score-result and gender fields, where 1 means true and 2
     * false, then launches the list with type 5 and a title string picked by gender; the VIP
     * branch of the high-score click handler repeats the same steps inline.
     */
    private fun openProfileList() {
        val jsonData = JSONObject().apply { 
            put("state", if(AppConfig2.isVip) 1 else 2)
            put("scoreResult", if(AppConfig2.hasScoreResult) 1 else 2)
            put("gender", AppConfig2.gender) }
        PropsService.factory.getInstance().logPageEvent(ActionCodes.codeTwoHundredTwo, 211, jsonData.toString())
        UserProfileListActivity.launch(fragmentContext,5,
            if (AppConfig2.gender == AppConfig.stateTwo) "plmm聚集地" else "sqgg聚集地")
    }

    /**
     * Re-binds both cards from the current AppConfig2 values and re-attaches their click
     * listeners, so it must run after the view exists, because the requireView calls throw
     * otherwise. When summaryRefreshType is 1 it also requests filters, whose reply arrives as
     * message 1037 on handler.
     */
    fun refreshViews() {

        if (AppConfig2.summaryRefreshType == 1) {
            ApiRequests.instance.fetchSelectionFilters(fragmentContext, handler)
        }

        // The new-user card is shown only when hasScoreResult is true.
        if (AppConfig2.hasScoreResult){
            rootView?.findViewById<RelativeLayout?>(R.id.rlNewUserLayout)?.visibility = View.VISIBLE
        }else{            rootView?.findViewById<RelativeLayout?>(R.id.rlNewUserLayout)?.visibility = View.GONE
        }

        if (AppConfig2.gender == AppConfig.stateTwo){
            rootView?.findViewById<TextView?>(R.id.tvHighScoreTitle)?.text=getString(R.string.string_id_plmm_title)
            rootView?.findViewById<ImageView?>(R.id.ivHighScoreBg)?.setImageResource(R.mipmap.plmm_item_bg)
        }else{
            rootView?.findViewById<TextView?>(R.id.tvHighScoreTitle)?.text=getString(R.string.string_id_sqgg_title)
            rootView?.findViewById<ImageView?>(R.id.ivHighScoreBg)?.setImageResource(R.mipmap.sqgg_item_bg)
        }
			rootView?.findViewById<RelativeLayout?>(R.id.rlHighScoreLayout)?.visibility =  View.VISIBLE
		
        // Each refresh hides the price panel, so the next tap in checkHighScoreAccess starts again
        // at the reveal step.
        val priceLayout = requireView().findViewById<RelativeLayout>(R.id.rlPrice)
        if (priceLayout.visibility == View.VISIBLE) {
            val highScoreLayout = requireView().findViewById<RelativeLayout>(R.id.rlPrice)
            highScoreLayout.visibility = View.GONE
        }

        val priceTextView = requireView().findViewById<TextView>(R.id.tvHighScorePrice)
        // The shown price is the same highScorePrice value that checkChatQuota later checks.
        priceTextView.text = AppConfig2.highScorePrice.toString()

        rootView?.findViewById<RelativeLayout?>(R.id.rlHighScoreLayout)?.apply {
            setOnClickListener (object : View.OnClickListener {
                override fun onClick(v: View) {
                    val jsonData = JSONObject().apply { 
                        put("state", if(AppConfig2.isVip) 1 else 2)
                        put("scoreResult", if(AppConfig2.hasScoreResult) 1 else 2)
                        put("gender", AppConfig2.gender)
                        }
                    PropsService.factory.getInstance().logPageEvent(ActionCodes.codeTwoHundredTwo, 210, jsonData.toString())

                    // VIP users skip checkHighScoreAccess; taps by non-VIP users go through the
                    // free-use check.
                    if (AppConfig2.isVip) {
                        val jsonData2 = JSONObject().apply { 
                            put("state", if(AppConfig2.isVip) 1 else 2)
                            put("scoreResult", if(AppConfig2.hasScoreResult) 1 else 2)
                            put("gender", AppConfig2.gender)
                            }
                        PropsService.factory.getInstance().logPageEvent(ActionCodes.codeTwoHundredTwo, 211, jsonData2.toString())
                        UserProfileListActivity.launch(fragmentContext,5,
                            if (AppConfig2.gender == AppConfig.stateTwo) "plmm聚集地" else "sqgg聚集地")
                    } else {
                    
                        checkHighScoreAccess()
                    }
                }
            })
        }

        // Non-VIP taps open VIP pay with request code 2004. On RESULT_OK, onActivityResult clicks
        // this card again, and if isVip is then true the list opens with type 6.
        view?.findViewById<RelativeLayout?>(R.id.rlNewUserLayout)?.apply {
            setOnClickListener (object : View.OnClickListener {
                override fun onClick(v: View) {
                    val jsonData = JSONObject().apply { put("state", if(AppConfig2.isVip) 1 else 2) }
                    PropsService.factory.getInstance().logPageEvent(ActionCodes.codeTwoHundredTwo, 213, jsonData.toString())

                    if (AppConfig2.isVip) {
                        val jsonData2 = JSONObject().apply { put("state", if(AppConfig2.isVip) 1 else 2) }
                        PropsService.factory.getInstance().logPageEvent(ActionCodes.codeTwoHundredTwo, 214, jsonData2.toString())
                        UserProfileListActivity.launch(fragmentContext, 6, "萌新驾到")
                    } else {
                        ActivityNavigator.openVipPay(this@SelectionFragment, 2004, 12)
                    }
                }
            })
        }

    }

    /**
     * Results other than RESULT_OK, such as a cancelled pay screen, are ignored. performClick
     * reruns the card's listener, which reads AppConfig2 again, so the outcome depends on the
     * updated VIP state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 2001) {
                rootView?.findViewById<RelativeLayout?>(R.id.rlHighScoreLayout)?.apply {
                    performClick()
                }
            } else if (requestCode == 2004) {
                rootView?.findViewById<RelativeLayout?>(R.id.rlNewUserLayout)?.apply {
                    performClick()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with no parent, so container's layout params are not applied to the layout's
        // root.
        return View.inflate(fragmentContext, R.layout.fragment_selection_layout, null);
    }

    // targetTimeSeconds 为刷新时间点（秒）
    private fun startCountdown(targetTimeSeconds: Int) {
        // Works in epoch seconds. With a target of 1,000,060 and a current time of 1,000,000,500
        // ms, 1,000,060 minus 1,000,000 gives 60, so the timer runs for 60,000 ms; integer
        // division drops the millisecond part of the current time.
        val currentTimeMillis = System.currentTimeMillis()
        val intervalMillis = (targetTimeSeconds - currentTimeMillis / 1000L) * 1000L

        // A target at or before now hides the countdown label and drops any running timer, so no
        // refetch is scheduled.
        if (intervalMillis > 0) {
            countDownTimer?.cancel()

            countDownTimer = object : CountDownTimer(intervalMillis, 1000L) {
                // The remaining time is shown in whole seconds, truncated, through formatDuration;
                // the text is set only while the fragment is added, because getString needs an
                // attached context.
                override fun onTick(millisUntilFinished: Long) {
                    rootView?.findViewById<TextView?>(R.id.tv_countdown2)?.visibility = View.VISIBLE

                    if (isAdded()) {
                        rootView?.findViewById<TextView?>(R.id.tv_countdown2)?.text =
                            getString(R.string.string_id_refresh_after, PhoneUtils.instance.formatDuration((millisUntilFinished / 1000).toInt()))
                    }

                }

                // Finishing fetches the filters again, and the 1037 reply calls
                // applyRecommendData, which starts the next countdown; the cycle repeats as long
                // as each payload carries a future time.
                override fun onFinish() {
                    ApiRequests.instance.fetchSelectionFilters(fragmentContext, handler)
                }
            }.apply {
                start()
            }
        } else {

            rootView?.findViewById<TextView?>(R.id.tv_countdown2)?.visibility = View.INVISIBLE
            
            countDownTimer?.cancel()
            countDownTimer = null
        }


    }

    /**
     * 1037 carries a CacheRequest2.CachePayload and 1038 a String shown as a toast; payloads of
     * any other type and any other codes are ignored.
     */
    override fun onMessageReceived(message: Message) {
        when (message.what) {
            1037 -> {
                val result = message.obj
                if (result is CacheRequest2.CachePayload) {
                    applyRecommendData(result)
                }
            }
            1038 -> {
                val result = message.obj
                if (result is String) {
                    ToastUtil.showToast(fragmentContext,result.toString())
                }
            }
        }
    }

    /**
     * The countdown starts before validation, so a payload whose items are not exactly four still
     * schedules the next refresh. Exactly four items are required because each one maps by index
     * to one of rl_filter1 to rl_filter4; any other count, or null items, hides the whole row. A
     * payload.start of 0 hides iv_discount, and the same value is passed to every filter.
     */
    private fun applyRecommendData(payload: CacheRequest2.CachePayload) {
        // 开启倒计时
        startCountdown(payload.size)
        // 校验数据
        val items = payload.items
        if (items?.size == 4) {
            rootView?.findViewById<LinearLayout?>(R.id.ll_recommend_filter)?.visibility = View.VISIBLE

            if (payload.start == 0)
                rootView?.findViewById<ImageView?>(R.id.iv_discount)?.visibility = View.GONE
            else
                rootView?.findViewById<ImageView?>(R.id.iv_discount)?.visibility = View.VISIBLE

            // Binding uses a fixed order: item 0 goes to rl_filter1 and item 3 to rl_filter4.
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter1)?.bindModel(items[0], payload.start)
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter2)?.bindModel(items[1], payload.start)
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter3)?.bindModel(items[2], payload.start)
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter4)?.bindModel(items[3], payload.start)

            // 给每个筛选项设置付费点击监听
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter1)?.setOnClickPayListener(object : RecommendFilterLayout.PayClickListener{
                    override fun onPayClick() {
                        resetOtherFilters(rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter1))
                    }
                })

            // Each listener passes its own filter, so resetOtherFilters leaves that filter
            // untouched while resetting the rest.
            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter2)?.setOnClickPayListener(object : RecommendFilterLayout.PayClickListener{
                    override fun onPayClick() {
                        resetOtherFilters(rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter2))
                    }
                })

            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter3)?.setOnClickPayListener(object : RecommendFilterLayout.PayClickListener{
                    override fun onPayClick() {
                        resetOtherFilters(rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter3))
                    }
                })

            rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter4)?.setOnClickPayListener(object : RecommendFilterLayout.PayClickListener{
                    override fun onPayClick() { resetOtherFilters(rootView?.findViewById<RecommendFilterLayout?>(R.id.rl_filter4)) }
                })
        } else {
            // 数据无效隐藏
            rootView?.findViewById<LinearLayout?>(R.id.ll_recommend_filter)?.visibility = View.GONE
        }
    }

    /**
     * Moves every other filter that is in state 3 back to state 1 and leaves the one passed in as
     * it is; each filter is compared with != against its findViewById result. Passing null resets
     * all four filters that are in state 3.
     */
    fun resetOtherFilters(view: View?) {
        if (view != rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter1))
            if (rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter1)?.state == 3) {
                rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter1)?.setPageState(1)
            }
        if (view != rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter2))
            if (rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter2)?.state == 3) {
                rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter2)?.setPageState(1)
            }
        if (view != rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter3))
            if (rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter3)?.state == 3) {
                rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter3)?.setPageState(1)
            }
        if (view != rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter4))
            if (rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter4)?.state == 3) {
                rootView?.findViewById<RecommendFilterLayout>(R.id.rl_filter4)?.setPageState(1)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shared error sink for checkHighScoreAccess; without an onError consumer, RxJava would send
     * errors to its global error handler.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // 忽略错误
        }
    }
}
