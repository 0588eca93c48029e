/*
 * Receives WeChat SDK callbacks for a payment and finishes itself once the outcome is handled.
 * onCreate builds the handler and the API object, then passes the launching intent to
 * handleIntent, which reports back through onResp; onNewIntent repeats this for a reused instance.
 * Success submits the prepay order number through ApiRequests together with myHandler, and
 * PayResultHandler finishes the activity on its messages, sometimes after a notification and a
 * 3000 ms delay.
 */
package com.solvano.heyfive.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.config.AppConfig
import com.solvano.heyfive.config.AppConfig2
import com.solvano.heyfive.constants.ConfigConstants
import com.solvano.heyfive.util.ApiRequests
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import proto.nano.api.account.msg.AccountRequest

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    lateinit var api: IWXAPI
    internal val delayMillis: Long = 3000
    internal val finishWhat: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before handleIntent, because onResp can use myHandler during that call.
        myHandler = PayResultHandler(this)
        api = WXAPIFactory.createWXAPI(this, "")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // type 5 is the WeChat Pay response
        if (resp.type == 5) {
            // Error codes other than 0, -1 and -2 are ignored, leaving the activity open.
            when (resp.errCode) {
                0 -> {
                    val ss = AccountRequest.Params.Settings()
                    ss.value = AppConfig2.prepayOrderNumber
                    ApiRequests.submitPayResult(this, 2, null, ss, myHandler)
                }
                -1 -> {
                    DialogUtil.showCroutonNoti(this, "", false, null)
                    myHandler.sendEmptyMessageDelayed(finishWhat, delayMillis)
                }
                -2 -> {
                    DialogUtil.showCroutonNoti(this, "", false, null)
                    myHandler.sendEmptyMessageDelayed(finishWhat, delayMillis)
                }
            }
        }
    }

    /**
     * Holds the activity weakly so a delayed finish message does not keep a closed activity alive;
     * messages arriving after it is collected are dropped.
     */
    class PayResultHandler(activity: WXPayEntryActivity) : Handler() {
        private val activityRef: WeakReference<WXPayEntryActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            super.handleMessage(msg)
            activity ?: return
            when (msg.what) {
                1055 -> {
                    EventBus.getDefault().post(ConfigConstants())
                    activity.finish()
                }
                1056 -> {
                    val obj = msg.obj
                    // A String payload is shown and the finish is delayed; any other payload
                    // finishes at once.
                    if (obj is String) {
                        DialogUtil.showCroutonNoti(activity, obj.toString(), false, null)
                        activity.myHandler.sendEmptyMessageDelayed(activity.finishWhat, activity.delayMillis)
                    } else {
                        activity.finish()
                    }
                }

                activity.finishWhat -> activity.finish()
            }
        }

    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }

    private lateinit var myHandler: PayResultHandler

}
