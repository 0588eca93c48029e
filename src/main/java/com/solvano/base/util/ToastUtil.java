/*
 * Shows toasts through one static Toast that is made on first use and then reused, with its text
 * and duration replaced on each call. The text comes from msg when it is non-empty, else from
 * resource msgId when that is positive. With neither, or when called off the main thread, nothing
 * is shown.
 */
package com.solvano.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        show(context, msg, 0, false);
    }

    public static void showToast(Context context, int msgId) {
        show(context, "", msgId, false);
    }

    private static void show(Context context, String msg, int msgId, boolean showMul) {
        StringBuffer text = new StringBuffer();
        if(!TextUtils.isEmpty(msg)){
            text.append(msg);
        }else if(msgId > 0){
            text.append(context.getString(msgId));
        }

        if(!TextUtils.isEmpty(text)){
            if(Looper.getMainLooper() == Looper.myLooper()){
                if (toast == null) {
                    // The Toast is bound to the context of the first call that reaches here, and
                    // later calls reuse it whatever context they pass.
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
                if (showMul) {
                    toast.setDuration(Toast.LENGTH_LONG);
                } else {
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.setText(text);
                toast.show();
            }
        }
    }
}
