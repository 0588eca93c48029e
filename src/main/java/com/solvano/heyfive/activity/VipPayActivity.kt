/*
 * Shows a VIP purchase screen with a cycling banner of VIP descriptions, a three-column grid of
 * price packages fetched from the server, and a pay button that opens a payment-method popup.
 * Network requests and PayManager report back as ActivityHandler messages. Package data fills the
 * grid, an order object starts Alipay or WeChat payment, and outcome messages either reveal the
 * success panel or show a message and close the screen. A ConfigConstants EventBus event also
 * opens the success panel, so the activity registers in onCreate and unregisters in onDestroy.
 * MarkReporter receives events when the screen opens, when pay is tapped and when payment ends.
 */
package com.solvano.heyfive.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.client.protocol.service.pay.PayProto
import proto.api.model.wallet.response.PurchaseResponse
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.VipPriceAdapter
import com.solvano.heyfive.adapter.VipRightAdapter
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ConfigConstants
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PayManager
import com.solvano.heyfive.util.PhoneUtils
import com.solvano.heyfive.util.PopupHelper
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_vip_pay.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class VipPayActivity : BaseActivity() {

    /**
     * Read from the "ikey_page_source" extra (default 0) and sent as "source" in every
     * MarkReporter event this screen reports.
     */
    private var pageSource: Int = 0

    lateinit var rightAdapter: VipRightAdapter

    /**
     * The adapter holds this same list, so bindData changes it in place and notifies; assigning a
     * new list would leave the adapter showing the old one.
     */
    private var priceList = ArrayList<PurchaseResponse.PurchaseData.VipTariffPackage>()
    lateinit var adapter: VipPriceAdapter

    private lateinit var myHandler: ActivityHandler
    private var autoScrollTask: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentStatusBar(this, true)
        // Registered before any content exists; the subscriber touches views only when an event
        // arrives, and onDestroy unregisters it.
        EventBus.getDefault().register(this)
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
        super.onCreate(savedInstanceState)

        pageSource = intent.getIntExtra("ikey_page_source", 0)

        // Must be created before setupBanner and fetchPayPackages, since the banner task and every
        // request route through this handler.
        myHandler = ActivityHandler(this)
        MarkReporter.instance().report(
            0,
            238,
            JSONObject().apply { put("source", pageSource) }.toString()
        )

        // The synthetic view references used below resolve against this layout, so it has to be
        // set before setupBanner and the grid setup.
        setContentView(R.layout.activity_vip_pay)

        setupBanner()
        rv.layoutManager = GridLayoutManager(getActivity(), 3)
        adapter = VipPriceAdapter(getActivity(), priceList)
        rv.adapter = adapter
        rv.isFocusableInTouchMode = true
        // The package list comes back as message 1049 and is bound by bindData.
        ApiRequests.fetchPayPackages(getActivity(), myHandler)

        ivClose.setOnClickListener { onBackPressed() }
        llGotoPay.setOnClickListener {
            // With no package selected the tap does nothing: no report and no popup.
            val selectedItem = adapter.getSelectedItem()
            selectedItem ?: return@setOnClickListener
            MarkReporter.instance().report(
                0,
                239,
                JSONObject().apply {
                    put("source", pageSource)
                    put("price", selectedItem.priceText)
                    put("price", selectedItem.price)
                    put("isDiscount", selectedItem.originalPrice != selectedItem.price)
                }.toString()
            )
            // Both listeners dismiss the popup and then submit an order for the same package,
            // differing only in the number passed (2 here, 1 below). The order comes back as
            // message 1053.
            val listener1 = View.OnClickListener {
                PopupHelper.dismiss()
                ApiRequests.submitPayOrder(
                    getActivity(),
                    2,
                    selectedItem.id,
                    myHandler
                )
            }
            val listener2 = View.OnClickListener {
                PopupHelper.dismiss()
                ApiRequests.submitPayOrder(
                    getActivity(),
                    1,
                    selectedItem.id,
                    myHandler
                )
            }
            PopupHelper
                .showPayWay(
                    getActivity(),
                    listener1,
                    listener2,
                    selectedItem.price,
                    ivClose
                )
        }
        // This button sits in the success panel, so RESULT_OK reaches the caller only after a
        // payment has succeeded.
        btPaySucOk.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Applied after super.finish so that closing uses the same stay animation as opening.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(
            this,
            ContextCompat.getColor(getActivity(), R.color.h5_black_trans50),
            true
        )
    }

    private fun setupBanner() {
        val vipDescriptions = PhoneUtils.getVipDescriptions()
        val realCount = vipDescriptions.size
        // The right-type extra is offset by 2000; out-of-range values fall back to the first page
        val selectedVipType = intent.getIntExtra(
            "ikey_vip_right_type",
            2000
        )
            .let { type -> type - 2000 }
            .let { if (it >= realCount || it < 0) 0 else it }

        // Example with 5 descriptions: extra 2003 gives page 3; a missing extra gives 2000, so
        // page 0; extra 2007 gives 7, which is out of range, so page 0.
        pageIndicatorView.setRadius(4)
        pageIndicatorView.setCount(realCount)
        pageIndicatorView.setSelection(selectedVipType)

        rightAdapter = VipRightAdapter(getActivity(), vipDescriptions)
        vpRight.adapter = rightAdapter
        // Starts at a multiple of realCount plus the chosen page so that position % realCount maps
        // back to it. For example, 5 pages with page 3 start at 5003, and 5003 % 5 = 3.
        vpRight.setCurrentItem(realCount * 1000 + selectedVipType)

        vpRight.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Folds the pager position back into the real page range for the dot indicator.
                pageIndicatorView.setSelection(position % realCount)
            }
        })

        // Advances the banner every 4 seconds and reschedules itself
        autoScrollTask = object : Runnable {
            override fun run() {
                // With no descriptions the task neither scrolls nor reschedules, so the loop stops
                // after its first run.
                if (realCount > 0) {
                    vpRight.setCurrentItem(vpRight.currentItem + 1, true)
                    myHandler.postDelayed(this, 4000)
                }
            }
        }

        // Only the first run is posted through getUiHandler; every later run reschedules itself on
        // myHandler.
        getUiHandler()?.postDelayed(autoScrollTask, 4000)
    }

    /**
     * Every ConfigConstants event shows the success panel; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ConfigConstants) {
        showPaySuccessPopup()
    }

    /**
     * Reached from the EventBus event or from message 1055. It hides the payment content, shows
     * the success panel and refreshes user info with no handler, so that result is not handled
     * here.
     */
    private fun showPaySuccessPopup() {
        rlPayContent.visibility = View.INVISIBLE
        pay_suc_popup_layout.visibility = View.VISIBLE
        ApiRequests.fetchUserKeyInfo(getActivity(), AppConfig2.userKey, null)

        // The selection can be null; the safe calls then put null fields into the report.
        val currentPriceItem = adapter.getSelectedItem()
        MarkReporter.instance().report(
            0,
            240,
            JSONObject().apply {
                put("source", pageSource)
                put("price", currentPriceItem?.priceText)
                put("price", currentPriceItem?.price)
                put("isDiscount", currentPriceItem?.originalPrice != currentPriceItem?.price)
                put("state", true)
            }.toString()
        )
    }

    // Handles payment flow messages; holds the activity only weakly
    class ActivityHandler(activity: VipPayActivity) : Handler() {
        /**
         * Held weakly so that queued messages do not keep a closed activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            super.handleMessage(msg)
            when (msg.what) {
                1049 -> {
                    // Any other obj type is ignored, and the grid stays empty.
                    if (msg.obj is PurchaseResponse.PurchaseData) {
                        activity.bindData(msg.obj as PurchaseResponse.PurchaseData)
                    }
                }

                // A String payload is shown as a toast and the screen closes; without a String
                // nothing happens.
                1050, 1054 -> {
                    if (msg.obj is String) {
                        com.blankj.utilcode.util.ToastUtils.showLong(msg.obj.toString())
                        activity.finish()
                    }
                }

                1053 -> {
                    if (msg.obj is PayProto.PayOrder) {
                        // arg1 picks the payment SDK: 1 goes to Alipay, 2 goes to WeChat, and any
                        // other value does nothing. myHandler is passed so the payment outcome
                        // returns here.
                        if (msg.arg1 == 1) {
                            PayManager.payAlipay(
                                activity,
                                msg.obj as PayProto.PayOrder,
                                activity.myHandler
                            )
                        } else if (msg.arg1 == 2) {
                            PayManager.payWechat(
                                activity,
                                msg.obj as PayProto.PayOrder,
                                activity.myHandler
                            )
                        }
                    }
                }

                1055 -> {
                    activity.showPaySuccessPopup()
                }

                // On payment failure, the optional message is shown first. The failure is then
                // reported with state false and the screen closes whatever obj holds.
                1056 -> {
                    if (msg.obj is String) {
                        DialogUtil.showCroutonNoti(
                            activity,
                            msg.obj.toString(),
                            false,
                            null
                        )
                    }
                    val currentPriceItem = activity.adapter.getSelectedItem()
                    MarkReporter.instance().report(
                        0,
                        240,
                        JSONObject().apply {
                            put("source", activity.pageSource)
                            put("price", currentPriceItem?.priceText)
                            put("price", currentPriceItem?.price)
                            put("isDiscount", currentPriceItem?.originalPrice != currentPriceItem?.price)
                            put("state", false)
                        }.toString()
                    )
                    activity.finish()
                }
            }
        }
    }

    /**
     * Replaces the grid contents and sets hideStrikePrice to true when any package's originalPrice
     * differs from its price. It then shows the payment content sliding in from the bottom.
     */
    private fun bindData(data: PurchaseResponse.PurchaseData) {
        priceList.clear()
        priceList.addAll(data.vipTariffPackage)
        val hasPriceDiff = data.vipTariffPackage.any { it.originalPrice != it.price }
        adapter.hideStrikePrice = hasPriceDiff
        adapter.notifyDataSetChanged()
        rlPayContent.visibility = View.VISIBLE
        rlPayContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in))
    }

    /**
     * Stops the banner loop on myHandler and unregisters from EventBus so no further events reach
     * this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        myHandler.removeCallbacks(autoScrollTask)
        EventBus.getDefault().unregister(this)
    }
}
