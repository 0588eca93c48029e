/*
 * Runs a store screen that shows the candy balance, a daily reward card and a list of recharge
 * packages, and requests the question data and packages when it is created. Replies from
 * ApiRequests and PayManager calls arrive through the nested MessageHandler. It dispatches on
 * message.what, writes the activity's shared fields (data, dataLoaded, currentState, submitting,
 * tariffList) and then redraws the views. The reward card moves from stateNone to stateQuestion
 * when tapped with a question item loaded, and to stateReceived after a success reply or when the
 * loaded data marks the reward as already taken. Several replies start a new package fetch, and
 * each package reply refreshes the balance text and the list.
 */
package com.solvano.heyfive.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import app.net.message.CacheRequest3
import proto.mall.api.model.MallProps
import com.client.protocol.service.pay.PayProto
import proto.api.model.wallet.response.PurchaseResponse

import com.blankj.utilcode.util.ToastUtils
import com.solvano.base.util.CommonUtil
import com.solvano.base.util.DimenUtils
import com.solvano.base.util.EmptyUtils
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CandyPriceAdapter
import com.solvano.heyfive.bean.MallPropsBean
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.util.ActivityNavigator
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.PayManager
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import com.solvano.heyfive.util.PropsService

import kotlinx.android.synthetic.main.activity_store.*

import java.lang.ref.WeakReference

import org.json.JSONObject

class StoreActivity : BaseActivity() {

    // Daily reward card state: not yet opened, question shown, reward received
    var currentState: Int = 0
    val stateNone = 0
    val stateQuestion = 1
    val stateReceived = 2
    /**
     * Card widths in pixels, computed once in onCreate. The half width splits the screen minus the
     * dp50 dimension between the two cards, and the question and received states pair a wide card
     * (screen minus dp120) with a narrow dp70 one. Example: on a 1080px screen where dp50 resolves
     * to 150px, half is (1080-150)/2 = 465.
     */
    private var halfRewardWidth: Int = 0
    private var narrowRewardWidth: Int = 0
    private var wideRewardWidth: Int = 0
    /**
     * Set when the question reply arrives. Until then the lateinit data is uninitialized and
     * reading it throws, so updateRewardViews and the left-card click check this flag first.
     */
    var dataLoaded: Boolean = false
    /**
     * Set before each check-in or answer request and cleared by the handler's reply branches, so
     * repeated taps send no second request while one is pending.
     */
    var submitting: Boolean = false
    /**
     * Shared by reference with priceAdapter, and applyRechargeData clears and refills it in place
     * before notifying. Assigning a new list here would leave the adapter showing the old one.
     */
    val tariffList = ArrayList<PurchaseResponse.PurchaseData.TariffPackage>()
    private lateinit var handler: MessageHandler
    lateinit var data: CacheRequest3.Options
    lateinit var priceAdapter: CandyPriceAdapter

    /**
     * Animates tvCandy from the number it currently shows to AppConfig2.candyCount, for example
     * from 120 to 150, and skips the animation when they already match. If the shown text is not a
     * plain integer, toInt throws and the catch writes the count directly.
     */
    private fun updateCandyText() {
        try {
            var oldValue = 0
            if (!TextUtils.isEmpty(tvCandy.text)) {
                oldValue = tvCandy.text.toString().toInt()
            }
            if (oldValue != AppConfig2.candyCount) {
                tvCandy.setNumberRange(oldValue, AppConfig2.candyCount)
            }
        } catch (e: Exception) {
            tvCandy.text = AppConfig2.candyCount.toString()
        }
    }

    /**
     * Resizes and restyles the two reward cards for currentState. The stateNone branch only sets
     * widths and picks the prompt, so it does not reset the visibility or background that the
     * other branches change. stateQuestion does nothing until data is loaded, because it reads
     * data.item.
     */
    private fun updateRewardViews() {
        when (currentState) {
            stateNone -> {
                val leftParams = rlRewardLeft.layoutParams
                leftParams.width = halfRewardWidth
                rlRewardLeft.layoutParams = leftParams
                val rightParams = rlRewardRight.layoutParams
                rightParams.width = halfRewardWidth
                rlRewardRight.layoutParams = rightParams
                if (dataLoaded) {
                    // A null item means there is no question, so the card offers plain check-in.
                    // The left-card click follows the same split.
                    if (data.item == null) {
                        tvDaily.setText(R.string.string_id_daily_checkin)
                    } else {
                        tvDaily.setText(R.string.string_id_daily_answer)
                    }
                }
            }
            stateQuestion -> {
                if (dataLoaded) {
                    val leftParams = rlRewardLeft.layoutParams
                    leftParams.width = wideRewardWidth
                    rlRewardLeft.layoutParams = leftParams
                    rlRewardLeft.setBackgroundResource(R.drawable.middle_round_rect_red)
                    // item.key is shown as the question and name and path as the two answer
                    // labels, which matches what the button clicks log as question and answer.
                    tvDaily.text = data.item.key
                    btLeft.text = data.item.name
                    btRight.text = data.item.path
                    ivDaily.visibility = View.GONE
                    btLeft.visibility = View.VISIBLE
                    btRight.visibility = View.VISIBLE
                    val rightParams = rlRewardRight.layoutParams
                    rightParams.width = narrowRewardWidth
                    rlRewardRight.layoutParams = rightParams
                    tvShare.text = getString(R.string.string_id_share)
                    val jsonObject = JSONObject()
                    jsonObject.put("question", data.item.key)
                    PropsService.instance.logAction(ActionCodes.codeFiveHundred, 69, jsonObject.toString())
                }
            }
            stateReceived -> {
                val leftParams = rlRewardLeft.layoutParams
                leftParams.width = narrowRewardWidth
                rlRewardLeft.layoutParams = leftParams
                rlRewardLeft.setBackgroundResource(R.drawable.middle_round_rect_red_disable)
                tvDaily.text = getString(R.string.string_id_received)
                ivDaily.visibility = View.VISIBLE
                btLeft.visibility = View.GONE
                btRight.visibility = View.GONE
                val rightParams = rlRewardRight.layoutParams
                rightParams.width = wideRewardWidth
                rlRewardRight.layoutParams = rightParams
                tvShare.text = getString(R.string.string_id_share_to_friend)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_store)
        handler = MessageHandler(this)
        halfRewardWidth = (CommonUtil.getDisplayWidth(baseActivity) - DimenUtils.getDimensionPixelSize(baseActivity, R.dimen.dp50)) / 2
        narrowRewardWidth = DimenUtils.getDimensionPixelSize(baseActivity, R.dimen.dp70)
        wideRewardWidth = CommonUtil.getDisplayWidth(baseActivity) - DimenUtils.getDimensionPixelSize(baseActivity, R.dimen.dp120)
        tvCandy.text = AppConfig2.candyCount.toString()
        tvCandy.setDuration(1500)
        // Draws the initial stateNone layout before any reply; dataLoaded is still false here, so
        // the prompt text keeps its layout value.
        updateRewardViews()
        rv.layoutManager = LinearLayoutManager(baseActivity)
        priceAdapter = CandyPriceAdapter(baseActivity, tariffList, PriceClickListener())
        rv.adapter = priceAdapter
        rv.isFocusableInTouchMode = false
        // Paired with cancelCountDown in onDestroy.
        superShowButtonItem.refreshCountDown()
        // Both replies come back through handler: the question reply decides the reward state, and
        // the package reply fills the price list and equipment section. onResume fetches packages
        // as well, so a fresh launch requests them twice.
        ApiRequests.fetchQuestion(baseActivity, 1, "", handler)
        ApiRequests.fetchPayPackages(baseActivity, handler)
        myToolbar.setLeftIconClickListener(View.OnClickListener {
            onBackPressed()
        })
        rlCandyLeft.setOnClickListener(View.OnClickListener {
            val jsonObject = JSONObject()
            jsonObject.put("left", AppConfig2.candyCount)
            PropsService.instance.logAction(ActionCodes.codeFiveHundred, 64, jsonObject.toString())
            startActivity(Intent(baseActivity, BillListActivity::class.java))
        })
        rlRewardLeft.setOnClickListener(View.OnClickListener {
            // Acts only in stateNone with loaded data whose count is 1. A question item switches
            // to the question layout locally with no request; otherwise one check-in is submitted
            // and submitting blocks repeats.
            if (currentState == stateNone) {
                PropsService.instance.logAction(ActionCodes.codeFiveHundred, 71, "")
                if (dataLoaded && data.count == 1) {
                    if (data.item != null) {
                        currentState = stateQuestion
                        updateRewardViews()
                    } else if (!submitting) {
                        submitting = true
                        ApiRequests.submitDailyCheckIn(baseActivity, handler)
                    }
                }
            }
        })
        rlRewardRight.setOnClickListener(View.OnClickListener {
            PropsService.instance.logAction(ActionCodes.codeFiveHundred, 66, "")
            startActivity(Intent(baseActivity, ShareActivity::class.java))
        })
        btLeft.setOnClickListener(View.OnClickListener {
            // submitting stays true until a reply branch clears it, so further taps on either
            // answer button are ignored in the meantime.
            if (!submitting) {
                val jsonObject = JSONObject()
                jsonObject.put("question", data.item.key)
                jsonObject.put("answer", data.item.name)
                PropsService.instance.logAction(ActionCodes.codeFiveHundred, 70, jsonObject.toString())
                submitting = true
                // The fourth argument is 1 here and 2 in btRight, matching name and
                // path in the logged answer.
                ApiRequests.submitAnswer(baseActivity, 1, data.item.type, 1, handler)
            }
        })
        btRight.setOnClickListener(View.OnClickListener {
            if (!submitting) {
                val jsonObject = JSONObject()
                jsonObject.put("question", data.item.key)
                jsonObject.put("answer", data.item.path)
                PropsService.instance.logAction(ActionCodes.codeFiveHundred, 70, jsonObject.toString())
                submitting = true
                ApiRequests.submitAnswer(baseActivity, 1, data.item.type, 2, handler)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        superShowButtonItem?.cancelCountDown()
    }

    /**
     * Refreshes the balance and packages each time the screen comes back to the foreground, such
     * as after returning from the bill list, share screen or a payment flow.
     */
    override fun onResume() {
        super.onResume()
        updateCandyText()
        ApiRequests.fetchPayPackages(baseActivity, handler)
    }

    override fun onStart() {
        // Makes the status bar transparent and sets the toolbar's top margin to the status bar
        // height so it is not drawn underneath. The margin is assigned rather than added, so
        // repeated starts do not stack it.
        super.onStart()
        StatusBarUtil.setTransparentStatusBar(this, true)
        myToolbar.layoutParams = (myToolbar.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.topMargin = StatusBarUtil.getStatusBarHeight(baseActivity)
        }
    }

    /**
     * Handles a tap on a recharge package by logging its coin and price and opening a pay-way
     * popup for its price. Each popup button dismisses the popup and creates an order for the
     * tapped package, with code 2 for the first button and 1 for the second. This matches the 1053
     * branch, where arg1 of 1 goes to payAlipay and 2 to payWechat.
     */
    inner class PriceClickListener : CandyPriceAdapter.CandyItemClickCallback {
        override fun onItemClick(view: View, position: Int) {
            val jsonObject = JSONObject()
            jsonObject.put("coin", tariffList[position].coin)
            jsonObject.put("price", tariffList[position].price)
            PropsService.instance.logEvent(ActionCodes.codeFiveHundred, 65, jsonObject.toString())
            PopupHelper.showPayWay(baseActivity,
                View.OnClickListener {
                    PopupHelper.dismiss()
                    ApiRequests.createPayOrder(baseActivity, 2, tariffList[position].id, handler)
                    val json = JSONObject()
                    json.put("channel", "wechat")
                    PropsService.instance.logEvent(ActionCodes.codeFiveHundredOne, 83, json.toString())
                },
                View.OnClickListener {
                    PopupHelper.dismiss()
                    ApiRequests.createPayOrder(baseActivity, 1, tariffList[position].id, handler)
                    val json = JSONObject()
                    json.put("channel", "alipay")
                    PropsService.instance.logEvent(ActionCodes.codeFiveHundredOne, 83, json.toString())
                }, tariffList[position].price, myToolbar)
        }
    }

    /**
     * Returns null unless propType is 1. Price entries are copied in their original order.
     */
    private fun convertMallProps(mallProps: MallProps): MallPropsBean? {
        if (mallProps.propType == 1) {
            val mallPropsPriceBeans = ArrayList<MallPropsBean.MallPropsPriceBean>()
            for (mallPropsPriceBean in mallProps.prices) {
                mallPropsPriceBeans.add(MallPropsBean.MallPropsPriceBean(mallPropsPriceBean.priceSelectId,
                    mallPropsPriceBean.originalPrice, mallPropsPriceBean.discountPrice, mallPropsPriceBean.isDiscount,
                    mallPropsPriceBean.duration))
            }
            // Copies the fields one to one into the bean that bindEquipment passes to
            // openSuperShow and to the report call.
            return MallPropsBean(mallProps.page, mallProps.propType, mallProps.title, mallProps.description,
                mallProps.endTime, mallProps.propState, mallProps.isDiscount, mallProps.showStartTime, mallProps.showEndTime, mallPropsPriceBeans)
        }
        return null
    }

    /**
     * Binds a mall prop into superShowButtonItem and wires its right button, but only for propType
     * 1. When propState equals AppConfig.viewModeGrid, a tap with more than one price opens
     * openSuperShow. With a single price, a tap calls setPriceSelected(true) until
     * isPriceLayoutVisible is true, after which a tap buys prices[0].
     */
    private fun bindEquipment(mallProps: MallProps) {
        if (mallProps.propType == 1) {
            // Stores the item's propState and endTime in AppConfig2 before binding the view.
            AppConfig2.equipmentId = mallProps.propState
            AppConfig2.equipmentPrice = mallProps.endTime
            superShowButtonItem.bindMallProps(mallProps)
            // Runs on every bind, and each package reply that shows the section binds again, so
            // this usage is reported once per reply.
            if (mallProps.propState == AppConfig.viewModeGrid) {
                PhoneUtils.reportPropUsage(ActionCodes.codeFiveHundred, 116)
            }
            superShowButtonItem.findViewById<RelativeLayout>(R.id.rlEquipmentRight).setOnClickListener(View.OnClickListener {
                if (mallProps.propState == AppConfig.viewModeGrid) {
                    if (mallProps.prices.size > 1) {
                        val offRightBean = convertMallProps(mallProps)
                        if (offRightBean != null) {
                            ActivityNavigator.openSuperShow(baseActivity, offRightBean)
                            PhoneUtils.reportAllMallProps(ActionCodes.codeSixHundred, 128, offRightBean)
                        } else {
                            ToastUtils.showShort(R.string.please_wait_a_moment)
                        }
                    } else if (superShowButtonItem.isPriceLayoutVisible) {
                        startPurchase(mallProps.prices[0])
                        PhoneUtils.reportMallPropPriceDto(ActionCodes.codeFiveHundred, 118, mallProps.prices[0])
                    } else {
                        superShowButtonItem.setPriceSelected(true)
                        PhoneUtils.reportMallPropPriceDto(ActionCodes.codeFiveHundred, 117, mallProps.prices[0])
                    }
                }
            })
        }
    }

    /**
     * Applies a package reply: it refreshes the balance text, replaces the price list and then
     * shows or hides the equipment section.
     */
    private fun applyRechargeData(purchaseData: PurchaseResponse.PurchaseData) {
        updateCandyText()
        tariffList.clear()
        tariffList.addAll(purchaseData.rechargeTariffPackage)
        priceAdapter.notifyDataSetChanged()
        // Only the first mallProps entry is checked. The section shows only when its propType is 1
        // and equipmentState is 1; every other path falls through to hiding it.
        if (EmptyUtils.isNotEmpty(purchaseData.mallProps)) {
            if (purchaseData.mallProps[0].propType == 1) {
                if (AppConfig2.equipmentState == 1) {
                    tvEquipmentTitle.visibility = View.VISIBLE
                    superShowButtonItem.visibility = View.VISIBLE
                    bindEquipment(purchaseData.mallProps[0])
                    return
                }
            }
        }
        tvEquipmentTitle.visibility = View.GONE
        superShowButtonItem.visibility = View.GONE
    }

    private fun startPurchase(mallPropsPrice: MallProps.MallPropsPrice) {
        // checkChatQuota receives the discount price and gates the request. When it returns false,
        // no loading is shown and nothing is sent.
        if (PhoneUtils.checkChatQuota(baseActivity, mallPropsPrice.discountPrice)) {
            showLoadingWithText(false, getString(R.string.please_wait_a_moment))
            ApiRequests.submitSuperShowPurchase(baseActivity, mallPropsPrice.priceSelectId, handler)
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a reply that arrives after the activity
     * is collected is dropped and does not keep it alive. Handler() with no Looper binds to the
     * creating thread's looper, which is the main thread because onCreate builds it, so every
     * branch may touch views.
     */
    class MessageHandler(activity: StoreActivity) : Handler() {
        private val activityRef: WeakReference<StoreActivity> = WeakReference(activity)

        override fun handleMessage(message: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                super.handleMessage(message)
                when (message.what) {
                    // A PurchaseData payload refills the list and equipment section; other payload
                    // types only dismiss the loading dialog.
                    1049 -> {
                        activity.dismissLoading()
                        if (message.obj is PurchaseResponse.PurchaseData) {
                            activity.applyRechargeData(message.obj as PurchaseResponse.PurchaseData)
                        }
                    }
                    1044, 1050 -> {
                        activity.dismissLoading()
                        if (message.obj is String) {
                            ToastUtils.showShort(message.obj.toString())
                        }
                    }
                    1054 -> {
                        activity.dismissLoading()
                        if (message.obj is String) {
                            ToastUtils.showShort(message.obj.toString())
                        }
                    }
                    // Both replies mark the card received, redraw it, refresh the balance, clear
                    // submitting and refetch packages so the list and balance follow.
                    1045, 1061 -> {
                        activity.currentState = activity.stateReceived
                        activity.updateRewardViews()
                        activity.updateCandyText()
                        activity.submitting = false
                        ApiRequests.fetchPayPackages(activity.baseActivity, activity.handler)
                    }
                    1046, 1062 -> {
                        if (message.obj is String) {
                            activity.submitting = false
                            ToastUtils.showShort(message.obj.toString())
                        }
                    }
                    1067 -> {
                        ApiRequests.fetchPayPackages(activity.baseActivity, activity.handler)
                    }
                    1068 -> {
                        activity.dismissLoading()
                        if (message.obj is String) {
                            DialogUtil.showCroutonNoti(activity, message.obj.toString(), false, null)
                        }
                    }
                    // Loads the question data and picks the state. A count of 2, or a count of 1
                    // with no item and offset 2, means the reward is already received. Example:
                    // count 1, item null, offset 1 leaves stateNone, so the left card still
                    // submits a check-in.
                    1043 -> {
                        if (message.obj is CacheRequest3.Options) {
                            activity.dataLoaded = true
                            activity.data = message.obj as CacheRequest3.Options
                            if (activity.data.count == 2) {
                                activity.currentState = activity.stateReceived
                            } else if (activity.data.count == 1 && activity.data.item == null && activity.data.offset == 2) {
                                activity.currentState = activity.stateReceived
                            }
                            activity.updateRewardViews()
                        }
                    }
                    1053 -> {
                        // arg1 carries the pay channel: 1 alipay, 2 wechat
                        if (message.obj is PayProto.PayOrder) {
                            val payment = message.arg1
                            // The two checks are separate ifs, so an arg1 other than 1 or 2 starts
                            // no payment.
                            if (payment == 1) {
                                PayManager.payAlipay(activity, message.obj as PayProto.PayOrder, activity.handler)
                            }
                            if (payment == 2) {
                                PayManager.payWechat(activity, message.obj as PayProto.PayOrder, activity.handler)
                            }
                        }
                    }
                    // Refreshes the balance at once and refetches packages, whose reply refreshes
                    // it again together with the list.
                    1055 -> {
                        activity.updateCandyText()
                        ApiRequests.fetchPayPackages(activity.baseActivity, activity.handler)
                    }
                    // Shows the text as an in-screen notice; unlike most branches here it does not
                    // dismiss the loading dialog.
                    1056 -> {
                        if (message.obj is String) {
                            DialogUtil.showCroutonNoti(activity, message.obj.toString(), false, null)
                        }
                    }
                }
            }
        }
    }
}
