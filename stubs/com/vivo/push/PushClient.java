// Stand-in for vivo's com.vivo.push.PushClient: turning push on hands back a registration id made
// from the device, turning it off forgets it; both answer 0 (success) without any network.
package com.vivo.push;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public synchronized void turnOnPush(IPushActionListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        regId = UUID.nameUUIDFromBytes(("vivo:" + context.getPackageName() + ":" + androidId).getBytes()).toString();
        listener.onStateChanged(0);
    }

    public synchronized void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }

    /** The registration id, or null while push is off. */
    public synchronized String getRegId() {
        return regId;
    }
}
