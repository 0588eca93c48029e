/*
 * Shows the recharge package sheet and drives payment through one Handler. onCreate requests
 * packages with PayHandler, and a 1049 reply carries PurchaseData, which loadPrices copies into
 * priceList and shows. Tapping a row opens a channel chooser, and the chosen channel submits an
 * order. Its 1053 reply starts Alipay or WeChat payment through PayManager with the same handler,
 * and 1055 refreshes packages and closes. The close tap, each charge tap and each channel pick are
 * reported to MarkReporter as JSON.
 */
package com.solvano.heyfive.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.client.protocol.service.pay.PayProto
import proto.api.model.wallet.response.PurchaseResponse
import proto.api.model.wallet.response.PurchaseResponse.PurchaseData.TariffPackage
import com.solvano.base.util.StatusBarUtil
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.R
import com.solvano.heyfive.adapter.CandyPriceAdapter
import com.solvano.heyfive.config.ActionCodes
import com.solvano.heyfive.util.ApiRequests
import com.solvano.heyfive.util.MarkReporter
import com.solvano.heyfive.util.PayManager
import com.solvano.heyfive.util.PopupHelper
import kotlinx.android.synthetic.main.activity_pay.*
import org.json.JSONObject
import java.lang.ref.WeakReference

class PayActivity : BaseActivity() {
    /**
     * Created in onCreate before any request, since fetchPayPackages, submitPayOrder and
     * PayManager all deliver their results to it.
     */
    private lateinit var handler: PayHandler
    lateinit var adapter: CandyPriceAdapter
    /**
     * The adapter holds this same list, and row positions index straight into it, so change it
     * only together with notifyDataSetChanged.
     */
    val priceList = ArrayList<TariffPackage>()

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentStatusBar(this, true)
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_stay)
        super.onCreate(savedInstanceState)

        handler = PayHandler(this)

        setContentView(R.layout.activity_pay)

        rv.setLayoutManager(LinearLayoutManager(getActivity()))
        adapter = CandyPriceAdapter(getActivity(), priceList, ChargeClickListener())
        rv.adapter = adapter
        rv.setFocusableInTouchMode(false)

        // Packages arrive later as message 1049, and this code makes rlPayContent visible only
        // then.
        ApiRequests.fetchPayPackages(getActivity(), handler)

        ivClose.setOnClickListener {
            //埋点
            val jsonObject = JSONObject().apply {
                put("operation", "close")
            }
            MarkReporter.instance.report(ActionCodes.payPage, 2, jsonObject.toString())
            // Closing goes through the normal back path rather than calling finish() directly.
            onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(getActivity(), R.color.h5_black_trans50), true)
    }

    private fun loadPrices(data: PurchaseResponse.PurchaseData) {
        // Clearing then adding in place keeps the adapter's reference valid, and a second 1049
        // replaces the rows instead of duplicating them.
        priceList.clear()
        priceList.addAll(data.rechargeTariffPackage)
        adapter.notifyDataSetChanged()

        rlPayContent.visibility = View.VISIBLE
        // The sheet slides in with bottom_in on each load.
        rlPayContent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in))
    }

    inner class ChargeClickListener : CandyPriceAdapter.CandyItemClickCallback {
        override fun onItemClick(view: View, position: Int) {
            //埋点
            val jsonObject = JSONObject().apply {
                put("operation", "charge")
                // The callbacks below read priceList[position] again when pressed, so they use
                // whatever package sits at that index at that moment.
                put("coin", priceList[position].coin)
                put("price", priceList[position].price)
            }
            MarkReporter.instance.report(ActionCodes.payPage, 2, jsonObject.toString())
            val wechatCallback = View.OnClickListener {
                PopupHelper.dismiss()
                // Dismisses the chooser first, then submits type 2, which the 1053 branch maps to
                // payWechat.
                ApiRequests.submitPayOrder(getActivity(), 2, priceList[position].id, handler)
                //埋点
                val markObject = JSONObject().apply {
                    put("channel", "wechat")
                }
                MarkReporter.instance.report(ActionCodes.payPage, 83, markObject.toString())
            }
            val alipayCallback = View.OnClickListener {
                PopupHelper.dismiss()
                ApiRequests.submitPayOrder(getActivity(), 1, priceList[position].id, handler)
                //埋点
                val markObject = JSONObject().apply {
                    put("channel", "alipay")
                }
                MarkReporter.instance.report(ActionCodes.payPage, 83, markObject.toString())
            }
            // Nothing is submitted unless the user picks one of the two channels in this popup.
            PopupHelper.showPayWay(getActivity(), wechatCallback, alipayCallback, priceList[position].price, ivClose)
        }
    }

    /**
     * Holds the activity weakly, so a reply arriving after the screen is gone stops at the null
     * check below.
     */
    class PayHandler(activity: PayActivity) : Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            super.handleMessage(msg)
            when (msg.what) {
                // Both codes close the screen only when obj is a String, shown as a long toast;
                // any other payload is ignored and the screen stays.
                1050,
                1054 -> {
                    val content = msg.obj
                    if (content is String) {
                        ToastUtils.showLong(content)
                        activity.finish()
                    }
                }
                1049 -> {
                    val priceData = msg.obj
                    if (priceData is PurchaseResponse.PurchaseData) {
                        activity.loadPrices(priceData)
                    }
                }
                1055 -> {
                    // The balance is refreshed (12001) as the store does, so the screen that sent the user here sees it.
                    ApiRequests.fetchPayPackages(activity, null)
                    activity.finish()
                }
                1053 -> {
                    val orderInfo = msg.obj
                    if (orderInfo is PayProto.PayOrder) {
                        // arg1 echoes the type passed to submitPayOrder; any other value starts
                        // no payment.
                        when (msg.arg1) {
                            //支付宝
                            1 -> {
                                // Passes the activity's own handler, so the payment outcome
                                // returns to this same dispatcher.
                                PayManager.payAlipay(activity, orderInfo, activity.handler)
                            }
                            //微信支付
                            2 -> {
                                PayManager.payWechat(activity, orderInfo, activity.handler)
                            }
                            else -> {
                            }
                        }
                    }
                }
                1056 -> {
                    //显示提示信息
                    if (msg.obj is String) {
                        // Shows the text as an in-app notice and, unlike 1050 and 1054, keeps the
                        // screen open.
                        DialogUtil.showCroutonNoti(activity, (msg.obj as String).toString(), false, null)
                    }
                }
                else -> {
                }
            }
        }
    }
}
