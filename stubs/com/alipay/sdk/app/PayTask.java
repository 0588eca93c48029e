// Stand-in for Alipay's com.alipay.sdk.app.PayTask: pays nothing and touches no UI or network. It
// answers "user cancelled" (6001); only a test calling setAnswerPaid(true) makes it answer paid
// (9000, with the order's out_trade_no and total_amount in the result). isPaid is Alipay's own record,
// which the backend (stand-in) asks: the order numbers answered paid.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayTask {
    private static volatile boolean answerPaid;
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the stand-in answer the next payments as paid (true) or cancelled. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Whether Alipay answered the order with this out_trade_no paid. */
    public static boolean isPaid(String outTradeNo) {
        return paidOrders.contains(outTradeNo);
    }

    /**
     * The paid result holds only alipay_trade_app_pay_response, with code, msg, out_trade_no and
     * total_amount. It has no sign or sign_type, which Alipay's result carries. The call also
     * returns at once instead of blocking while the payment runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!answerPaid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
        try {
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success");
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    JSONObject biz = new JSONObject(URLDecoder.decode(pair.substring(12), "UTF-8"));
                    response.put("out_trade_no", biz.optString("out_trade_no"));
                    paidOrders.add(biz.optString("out_trade_no"));
                    response.put("total_amount", biz.optString("total_amount"));
                }
            }
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        return result;
    }
}
