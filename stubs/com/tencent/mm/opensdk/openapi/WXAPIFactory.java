// Stand-in for WeChat's com.tencent.mm.opensdk.openapi.WXAPIFactory and the WeChat app behind it.
// Sending a PayReq answers the way WeChat does: a PayResp handed to the app's
// <package>.wxapi.WXPayEntryActivity in an Intent that handleIntent reads. The answer is "user
// cancelled" (errCode -2); only a test calling setAnswerPaid(true) makes it paid (errCode 0).
// isPaid is WeChat Pay's own record, which the backend (stand-in) asks: the prepay ids answered paid.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile boolean answerPaid;
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    /** For tests only: makes the stand-in answer the next payments as paid (true) or cancelled. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Whether WeChat Pay answered the order with this prepay id paid. */
    public static boolean isPaid(String prepayId) {
        return paidOrders.contains(prepayId);
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                // This stub always answers true. The WeChat SDK answers false when WeChat is not
                // installed.
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    // Only pay requests are answered here. The WeChat SDK also sends other request
                    // types, such as sign-in.
                    return false;
                }
                if (answerPaid) {
                    paidOrders.add(((PayReq) req).prepayId);
                }
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, answerPaid ? 0 : -2);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only pay responses are read here. The WeChat SDK also passes other responses,
                // and requests coming from WeChat, to the handler.
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
