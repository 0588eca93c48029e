/*
 * Receives HMS push callbacks. Only onNewToken has an effect: it hands the new token to
 * MainTabActivity through updatePushToken, with 3 as the first argument. The other callbacks only
 * pass text to NoOpHelper.noOp.
 */
package com.solvano.heyfive.service

import android.text.TextUtils

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.solvano.base.util.NoOpHelper
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.activity.MainTabActivity

class HuaWeiPushService : HmsMessageService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // 判断消息是否为数据消息。
        if (!TextUtils.isEmpty(remoteMessage!!.data)) {
            NoOpHelper.noOp("onMessageReceived1: ${remoteMessage.data}")
        }
        // 判断消息是否为通知栏消息。
        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification
            NoOpHelper.noOp("onMessageReceived2: ${notification!!.body}")
        }
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
        NoOpHelper.noOp("onMessageSent: ${msgId!!}")
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // If getActivity gives null, the safe call skips the update, so a token that arrives while
        // no MainTabActivity is held is not passed on.
        MyApplication.getActivity(MainTabActivity::class.java)?.updatePushToken(3, token)
    }

    override fun onSendError(msgId: String?, exception: Exception?) {
        super.onSendError(msgId, exception)
        NoOpHelper.noOp("onSendError: ${exception!!.message}")
    }

}
