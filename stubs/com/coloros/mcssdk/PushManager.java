// Stand-in for OPPO's com.coloros.mcssdk.PushManager: registering hands back a registration id made
// from the device through the callback, unregistering forgets it; no network.
package com.coloros.mcssdk;

import android.content.Context;
import android.provider.Settings;

import com.coloros.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private PushAdapter callback;
    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** This stand-in is the push service, so every device supports it. */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    public synchronized void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        this.callback = callback;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registerId = UUID.nameUUIDFromBytes(("oppo:" + appKey + ":" + androidId).getBytes()).toString();
        // The callback runs at once on the caller's thread with code 0, and appSecret is ignored,
        // whereas OPPO's SDK answers only after its push service replies.
        callback.onRegister(0, registerId);
    }

    /** The registration id, or null when not registered. */
    public synchronized String getRegisterID() {
        return registerId;
    }

    public synchronized void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
