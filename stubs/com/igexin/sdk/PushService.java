// Stand-in for Getui's com.igexin.sdk.PushService: the push connection service, here one that binds
// to nothing and connects nowhere.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
