package com.solvano.heyfive;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import com.blankj.utilcode.util.AppUtils;
import com.solvano.base.util.UploadHelper;
import com.solvano.heyfive.util.ApiUrls;
import java.util.function.BooleanSupplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import server.BackendServer;

/** The app's host here: the stand-in backend on 127.0.0.1, with the app's one host setting pointed at it. */
public final class AppHost {
    private AppHost() {}

    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer().start();
        ApiUrls.INSTANCE.setHost("http://" + server.upHost());
        UploadHelper.setUpHost(server.upHost());
        return server;
    }

    /** Runs the main looper until the condition holds (network tasks answer from other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
    }

    /**
     * The app runs in the test's JVM: relaunchApp starts the launcher as on a device, but does not end the process
     * (the test builds the new launch). Tests of the sign-out and reset paths use @Config(shadows = ...).
     */
    @Implements(AppUtils.class)
    public static class KeepProcessAppUtils {
        @Implementation
        protected static void relaunchApp(boolean isKillProcess) {
            reflector(AppUtilsReflector.class).relaunchApp(false);
        }
    }

    @ForType(AppUtils.class)
    interface AppUtilsReflector {
        @Static @Direct
        void relaunchApp(boolean isKillProcess);
    }
}
