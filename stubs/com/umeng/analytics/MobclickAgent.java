// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (com.umeng.umsdk:common 9.8.9 is served, but its
// classes carry no stack map frames and fail verification under Robolectric). Reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
