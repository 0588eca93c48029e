// Stand-in for Huawei's com.huawei.hms.aaid.HmsInstanceId: hands back a push token made from the
// device without any network; deleting the token forgets it.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {
    private static HmsInstanceId instance;
    private final Context context;
    private String token;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId(context);
        }
        return instance;
    }

    /**
     * Returns at once and never throws, whereas the HMS getToken asks the push server, may throw
     * ApiException and must run off the main thread.
     */
    public synchronized String getToken(String appId, String scope) {
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            token = UUID.nameUUIDFromBytes(("hms:" + appId + ":" + scope + ":" + androidId).getBytes()).toString();
        }
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) {
        token = null;
    }
}
