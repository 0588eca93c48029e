package com.solvano.heyfive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import app.net.message.RegisterRequest;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.util.ApiRequests;
import org.robolectric.RuntimeEnvironment;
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

    /** The signed-in state, made as the app's sign-in and registration make it (10001, 10002, 10003). */
    public static BackendServer.User signUp(BackendServer server, String phone, RegisterRequest.RegisterRequestBody profile)
            throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // What utilcode's own start-up provider does on a device, before any task reads the app version.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        AppConfig2.INSTANCE.setSessionId("");
        ApiRequests.INSTANCE.fetchUserByPhone(context, phone, null);
        waitUntil(() -> server.smsCode(phone) != null);
        ApiRequests.INSTANCE.fetchUserPage(context, phone, Integer.parseInt(server.smsCode(phone)), null);
        waitUntil(() -> !AppConfig2.INSTANCE.getSessionId().isEmpty());
        ApiRequests.INSTANCE.submitParams(context, profile, null);
        waitUntil(() -> server.userByPhone(phone).registered);
        AppConfig2.INSTANCE.setToken(AppConfig2.INSTANCE.getSessionId());
        return server.userByPhone(phone);
    }
}
