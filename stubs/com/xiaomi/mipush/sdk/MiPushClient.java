// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushClient: registers without any network and hands
// back a registration id made from the device; unregistering forgets it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is set at once here. Mi Push registers asynchronously and reports the id through
        // the receiver.
        regId = UUID.nameUUIDFromBytes(("mipush:" + appId + ":" + androidId).getBytes()).toString();
    }

    /** The registration id, or null when not registered. */
    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
    }
}
