// Stand-in for Baidu's com.baidu.location.LocationClient: locates nothing itself. It reports the
// location named in the system property "baidu.location" ("province/city/district", or set by
// setLocation), and no fix (a BDLocation with no province or city) when none is named. Listeners
// are called on the main thread, once per start (the app's scan span is 0: a single fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile String location;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final Runnable report = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = new BDLocation();
            String named = location != null ? location : System.getProperty("baidu.location");
            if (named != null && !named.isEmpty()) {
                String[] parts = named.split("/", -1);
                fix.setProvince(parts[0]);
                fix.setCity(parts.length > 1 ? parts[1] : null);
                fix.setDistrict(parts.length > 2 ? parts[2] : null);
            }
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Names the location every client reports ("province/city/district"); null for no fix. */
    public static void setLocation(String value) {
        location = value;
    }

    /**
     * The option is ignored, unlike Baidu's client, which locates according to the scan span, mode
     * and address settings it gives. Here each start reports one fix, whatever the option says.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
