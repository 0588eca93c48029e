/*
 * Receives Xiaomi push callbacks for registration and command results, notification arrival and
 * clicks, pass-through messages and permission requests. Every handler only builds a text label
 * from the callback name and its argument and passes it to NoOpHelper.noOp. No state is kept, and
 * nothing else is done with the context.
 */
package com.solvano.heyfive.receiver;

import android.content.Context;

import com.solvano.base.util.NoOpHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandResult) {
        // The argument is dereferenced directly, so each handler relies on the SDK passing a
        // non-null object. A null one would throw NullPointerException while the label is built.
        NoOpHelper.noOp("onReceiveRegisterResult: " + commandResult.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        NoOpHelper.noOp("onNotificationMessageClicked: " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        NoOpHelper.noOp("onNotificationMessageArrived: " + message.toString());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // Only the number of requested permissions goes into the label, not their names.
        NoOpHelper.noOp("onRequirePermissions: " + permissions.length);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        NoOpHelper.noOp("onReceivePassThroughMessage: " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
        NoOpHelper.noOp("onCommandResult: " + commandResult.toString());
    }
}
