package com.solvano.heyfive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.solvano.base.util.UploadHelper;
import com.solvano.heyfive.util.ApiUrls;
import java.util.function.BooleanSupplier;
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
}
