/*
 * Handles push SDK callbacks. A notification click is only handed to a no-op helper with its id
 * and skip content. A new registration id is passed to MainTabActivity with the code 5.
 */
package com.solvano.heyfive.receiver

import android.content.Context
import com.solvano.base.util.NoOpHelper
import com.solvano.heyfive.MyApplication
import com.solvano.heyfive.activity.MainTabActivity
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VIVOPushReceiver : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        val customContent = msg.skipContent
        NoOpHelper.noOp("通知点击 msgId " + msg.msgId + " ;customContent=" + customContent)
    }

    override fun onReceiveRegId(context: Context, regId: String) {
        NoOpHelper.noOp("onReceiveRegId regId = $regId")
        // If no MainTabActivity is in the activity list when the id arrives, this callback does
        // not deliver the id anywhere.
        val activity = MyApplication.findActivity(MainTabActivity::class.java)
        if (activity != null) {
            (activity as MainTabActivity).sendRegId(5, regId)
        }
    }
}
