// Stand-in for Getui's com.igexin.sdk.PushManager: registers without any network and hands back a
// client id made from the device; aliases are accepted once registered, and not kept.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is set at once and onReceiveClientId is never called, whereas Getui delivers the
        // id later to the app's GTIntentService.
        clientId = UUID.nameUUIDFromBytes(("getui:" + context.getPackageName() + ":" + androidId).getBytes())
                .toString().replace("-", "");
    }

    /** The client id, or null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        return clientId != null;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        return clientId != null;
    }
}
