package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.blankj.utilcode.util.AppUtils;
import app.net.message.RegisterRequest;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.util.ApiRequests;
import com.solvano.heyfive.util.OverlayWindow;
import com.solvano.heyfive.util.PopupHelper;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.solvano.base.util.UploadHelper;
import com.solvano.heyfive.util.ApiUrls;
import java.util.function.BooleanSupplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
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
        // Each test has a new app, but the popup holder (an object) keeps its window from the last one.
        field(PopupHelper.class, "popupDialog").set(null, null);
        // and the charm test popup its once-per-process flag.
        field(com.solvano.heyfive.activity.CharmTestPopupActivity.class, "shows").set(null, false);
        // and the database (static) its hold on the last app's file.
        com.solvano.heyfive.db.DatabaseManager.close();
        return server;
    }

    /** The view of the popup the app shows now (PopupHelper's overlay). */
    public static View popup() throws Exception {
        Object window = field(PopupHelper.class, "popupDialog").get(null);
        View view = (View) field(OverlayWindow.class, "overlayView").get(window);
        assertTrue("no popup shows", view != null && view.getParent() != null);
        return view;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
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

    /** Signed in as the app's sign-in leaves it, through its requests: the code (10001), then the sign-in (10002). */
    public static BackendServer.User signIn(BackendServer server, String phone) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig2.INSTANCE.setSessionId("");
        ApiRequests.INSTANCE.sendVerifyCode(context, phone, null);
        waitUntil(() -> server.smsCode(phone) != null);
        ApiRequests.INSTANCE.submitLogin(context, phone, Integer.parseInt(server.smsCode(phone)), null);
        waitUntil(() -> !AppConfig2.INSTANCE.getSessionId().isEmpty());
        return server.userByPhone(phone);
    }

    /** The signed-in state of a user the server already holds, set as the app's sign-in sets it: user key, session, token. */
    public static void signIn(BackendServer server, BackendServer.User user) {
        String session = server.signIn(user);
        AppConfig2.INSTANCE.setUserKey(user.key);
        AppConfig2.INSTANCE.setSessionId(session);
        AppConfig2.INSTANCE.setToken(session);
    }

    /** The signed-in state, made as the app's sign-in and registration make it (10001, 10002, 10003). */
    public static BackendServer.User signUp(BackendServer server, String phone, RegisterRequest.RegisterRequestBody profile)
            throws InterruptedException {
        signIn(server, phone);
        ApiRequests.INSTANCE.submitRegistration(RuntimeEnvironment.getApplication(), profile, null);
        waitUntil(() -> server.userByPhone(phone).registered);
        return server.userByPhone(phone);
    }

    /** The activity the app started next, checked to be of the type, created and shown (waits for a network answer). */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the first activity of the type the app starts, passing over those it started before. */
    public static Intent started(Class<? extends Activity> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i = app.getNextStartedActivity(); i != null && found[0] == null; i = app.getNextStartedActivity()) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first activity of the type the app starts (passing over those started before), created and shown. */
    public static <T extends Activity> T skipTo(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }
}
