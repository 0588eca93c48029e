/*
 * Starts a payment for a server-issued PayOrder through either the Alipay SDK or the WeChat SDK.
 * payAlipay runs the SDK's blocking payV2 call on a background thread, then on the UI thread reads
 * the status and result from the returned map. Status "9000" is sent on to the server through
 * ApiRequests.submitPayResult together with the caller's handler, and every other status only
 * shows a notice. payWechat builds a PayReq from the order's wxPayInfo, saves the internal order
 * number in AppConfig2 and hands the request to WeChat; no outcome of that request is handled in
 * this file.
 */
package com.solvano.heyfive.util

import android.app.Activity
import android.os.Handler
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.app.EnvUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import proto.nano.api.account.msg.AccountRequest
import com.client.protocol.service.pay.PayProto.PayOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.solvano.heyfive.DialogUtil
import com.solvano.heyfive.config.AppConfig2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object PayManager{



    /**
     * Reads the two keys from the SDK's raw map; a missing key leaves the matching property null.
     */
    class PayResult(rawResult: Map<String, String>) {

        val resultStatus: String?
        val result: String?

        init {
            resultStatus = rawResult["resultStatus"]
            result = rawResult["result"]
        }
    }

    fun payAlipay(mContext : Activity, data : PayOrder, myHandler : Handler){


        if ("release".equals("dev", true)) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        }

        // The order string and the PayTask are both set up on the calling thread, before any
        // background work starts.
        val orderInfo = data.alipayInfo.orderInfo
        val alipay = PayTask(mContext)


        doAsync {

            // payV2 blocks until the Alipay flow returns, which is why it runs inside doAsync
            // instead of on the UI thread.
            val result = alipay.payV2(orderInfo, true)

            uiThread {
                // Unchecked cast of the SDK's returned map to the String-to-String shape PayResult
                // expects.
                var payResult = PayResult(result as Map<String, String>)

                val resultInfo = payResult.result

                val resultStatus = payResult.resultStatus


                LogUtils.a("AliPayResultInfo", resultInfo)
                LogUtils.a("AliPayresultStatus", resultStatus)

                // "9000" is the only status that reaches the server; "8000" shows a notice with
                // the flag true, and every other status, listed or not, shows one with false.
                when(resultStatus){
                    "9000"->{
                        LogUtils.a("")

                        val requestData = AccountRequest.Params.AlipayInfo()
                        // The raw result string and the status are both forwarded unchanged so the
                        // server receives exactly what the SDK returned.
                        requestData.result = resultInfo
                        requestData.resultStatus = resultStatus
                        ApiRequests.instance.submitPayResult(mContext, 1, requestData, null, myHandler)
                    }

                    "8000"->{
                        DialogUtil.showCroutonNoti(mContext,"",true, null)
                    }

                    "4000"->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }

                    "5000"->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }
                    "6001"->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }
                    "6002"->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }
                    "6004"->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }
                    else->{
                        DialogUtil.showCroutonNoti(mContext,"",false, null)
                    }
                }
            }

        }

    }

    fun payWechat(mContext : Activity, data : PayOrder, myHandler: Handler){

        val wxPayInfo = data.wxPayInfo

        // When the order has no wxPayInfo, the function does nothing and shows no message.
        wxPayInfo?.let {
            val api = WXAPIFactory.createWXAPI(mContext, "")


            // The app is registered with the API object before the install check and before
            // sendReq.
            api.registerApp("")
            if (api.isWXAppInstalled) {
                //发起微信支付
                val request = PayReq()
                request.appId = it.appId
                request.partnerId = it.partnerId
                request.prepayId = it.prepayId
                request.nonceStr = it.nonceStr
                request.timeStamp = it.timeStamp
                request.packageValue = it.packageValue

                request.transaction = data.internalOrderNumber
                request.sign = it.sign

                // The order number is saved only on the installed branch, just before sendReq, so
                // it is never saved when WeChat is missing.
                AppConfig2.prepayOrderNumber = data.internalOrderNumber             //记录预订单号

                api.sendReq(request)
            } else {
                ToastUtils.showShort("")
            }
        }
    }

}
