/*
 * Robolectric tests that drive the app's notification list, user centre, settings, feedback, web
 * pages, charm popups, image viewer, mark batching, push receivers and deep links against a local
 * BackendServer. Each test gets a fresh server and a signed-in user from setUp, then clicks views
 * and checks the results. Navigation is observed through the shadow application's queue of started
 * intents, read one at a time. Server-side lists on the user record and the AppConfig/AppConfig2
 * singletons hold the shared state that assertions read. AppHost helpers poll for asynchronous
 * results and return the activity that was just launched.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.solvano.heyfive.activity.CharmActivity;
import com.solvano.heyfive.activity.CharmTestPopupActivity;
import com.solvano.heyfive.activity.DeepLinkActivity;
import com.solvano.heyfive.activity.FeedbackActivity;
import com.solvano.heyfive.activity.ImagePagerActivity;
import com.solvano.heyfive.activity.InputPhoneNumActivity;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.activity.NotiListActivity;
import com.solvano.heyfive.activity.NotiPermissionActivity;
import com.solvano.heyfive.activity.SettingActivity;
import com.solvano.heyfive.activity.SettingPrivacyActivity;
import com.solvano.heyfive.activity.SplashActivity;
import com.solvano.heyfive.activity.UserCenterActivity;
import com.solvano.heyfive.activity.UserProfileActivity;
import com.solvano.heyfive.activity.WebActivity;
import com.solvano.heyfive.bean.MarkBean;
import com.solvano.heyfive.config.AppConfig;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.constants.ApiConstants;
import com.solvano.heyfive.db.DatabaseManager;
import com.solvano.heyfive.receiver.GetuiNotiReceiver;
import com.solvano.heyfive.receiver.VIVOPushReceiver;
import com.solvano.heyfive.service.GetuiIntentService;
import com.solvano.heyfive.service.HuaWeiPushService;
import com.solvano.heyfive.util.ActivityNavigator;
import com.solvano.heyfive.util.ApiRequests;
import com.solvano.heyfive.util.ApiUrls;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import server.BackendServer;
import server.MiscCommands;

/** Notifications, user centre, settings, feedback, web pages, image viewer, marks, push, deep links. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * Reassigned by the mark-batching test after it restarts the backend, so tearDown always stops
     * whichever instance is still running.
     */
    private BackendServer server;
    /**
     * The signed-in user as the server sees it; its notifications, feedback, push tokens and
     * profile are read and changed directly to check what the app sent or to feed it new data.
     */
    private BackendServer.User me;
    /**
     * Shadow of the application whose queue of started intents shows where each click navigated;
     * every getNextStartedActivity call removes one intent, so reads must follow click order.
     */
    private ShadowApplication app;

    /**
     * The server must be running before the user is added, and the user must exist before signIn
     * can use its key.
     */
    @Before public void setUp() throws Exception {
        server = AppHost.startServer();
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
        me = server.addUser("13800000015", "小五", 1, "");
        AppHost.signIn(server, me);
    }

    @After public void tearDown() { server.stop(); }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * bound before the caller clicks them.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops one started intent and resolves its component class so callers can compare Class
     * objects; it returns null when nothing was started, and an unloadable class name fails the
     * test.
     */
    private Class<?> nextStarted() {
        Intent intent = app.getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The notification list laid out: its rows are views. */
    private static RecyclerView rows(NotiListActivity list) {
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out; a
        // fixed 1080x1920 exact size binds the visible rows, so with no scrolling getChildAt(n) is
        // adapter position n.
        RecyclerView rv = list.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Expects the row to be laid out; asking for a row beyond the bound children gives a null
     * child and a NullPointerException.
     */
    private static String content(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tvNotiContent)).getText().toString();
    }

    /**
     * Three notifications are created in order, and the list shows the newest first, so row 0 is
     * the last one created, 102, and row 2 is the first one created, 1.
     */
    @Test public void notificationsListPagesRoutesByActionAndReloads() throws Exception {
        MiscCommands.notify(server, me.key, 1, "又有人给你打高分啦", "");
        MiscCommands.notify(server, me.key, 403, "活动", "{\"j\":\"http://127.0.0.1/event\"}");
        MiscCommands.notify(server, me.key, 102, "你的资料已通过审核", "");
        UserCenterActivity centre = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        centre.findViewById(R.id.rlNoti).performClick();
        NotiListActivity list = AppHost.next(NotiListActivity.class);
        // The adapter fills from a network call, so the test waits for all three items before
        // measuring rows.
        AppHost.waitUntil(() -> ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        RecyclerView rv = rows(list);
        assertEquals("你的资料已通过审核", content(rv, 0));

        // Each click starts one screen and the checks pop intents in the same order: 102 opens the
        // profile, 403 opens the web page, and 1 opens the charm screen.
        rv.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class, nextStarted());
        rv.getChildAt(1).performClick();
        Intent web = app.getNextStartedActivity();
        // The 403 row's extra is JSON whose j field is passed on as the page URL under the web URL
        // key.
        assertEquals("http://127.0.0.1/event", web.getStringExtra(AppConfig.INSTANCE.getWebUrlKey()));
        rv.getChildAt(2).performClick();
        assertEquals(CharmActivity.class, nextStarted());

        MiscCommands.notify(server, me.key, 104, "请完善资料", "");
        // Posting an ApiConstants instance on the default EventBus makes the open list reload; the
        // fourth notification then appears at the top.
        EventBus.getDefault().post(new ApiConstants());
        AppHost.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("请完善资料", content(rows(list), 0));
        // Leaving the list records a last-read id, which must equal the id of the first entry in
        // the server's notification list for this user.
        list.onBackPressed();
        assertEquals(me.notifications.get(0).id, AppConfig2.INSTANCE.getLastReadNotiId());
    }

    @Test public void userCentreShowsGenderCharmAndUnreadDotAndOpensItsLinks() throws Exception {
        // Loading the key info first and waiting for charm to be enabled ensures the centre
        // renders the charm text when it opens.
        ApiRequests.INSTANCE.fetchUserKeyInfo(RuntimeEnvironment.getApplication(), me.key, null);
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getCharmEnabled());
        UserCenterActivity centre = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        android.widget.ImageView gender = centre.findViewById(R.id.ivGender);
        // Drawables can't be compared by value, so the icon is checked through the resource id the
        // shadow recorded when it was created.
        assertEquals(R.mipmap.ic_female_symbol, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertEquals("GO", ((TextView) centre.findViewById(R.id.tvCharm)).getText().toString());
        assertEquals(View.GONE, centre.findViewById(R.id.ivUnreadNoti).getVisibility());

        // A notification pushed while the centre is open lights the dot.
        pushPayload(102, 41);
        // The push service updates the dot through the main looper, so the looper is drained
        // before the visibility check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivUnreadNoti).getVisibility());

        // The links and screens arrays are parallel: each click pops one intent, and its class
        // name is compared as a string so that screens not imported here can still be checked.
        int[] links = {R.id.function_icon_container, R.id.rlAvatar, R.id.llMyCharm, R.id.btModifyInfo, R.id.rlStore,
                R.id.rlNoti, R.id.rlVip};
        String[] screens = {"SettingActivity", "UserProfileActivity", "CharmActivity", "EditProfileActivity",
                "StoreActivity", "NotiListActivity", "VipCenterActivity"};
        for (int i = 0; i < links.length; i++) {
            centre.findViewById(links[i]).performClick();
            Intent started = app.getNextStartedActivity();
            assertEquals("com.solvano.heyfive.activity." + screens[i], started.getComponent().getClassName());
        }
        // The user key is only checked somewhere inside the profile intent's extras, by searching
        // the Bundle's string form.
        centre.findViewById(R.id.rlAvatar).performClick();
        assertTrue(app.getNextStartedActivity().getExtras().toString().contains(me.key));
    }

    @Test public void settingsFromTheHomeBarSaveSwitchesAndOpenPrivacyBlackListFeedbackAndPages() throws Exception {
        // With an empty token, the first Splash launch shows the consent cover; confirming it
        // hides the cover, and only then does the user sign in.
        AppConfig2.INSTANCE.setToken(""); // the first launch takes the consent, then the user signs in
        SplashActivity first = open(SplashActivity.class, intent(SplashActivity.class));
        first.findViewById(R.id.bt_confirm).performClick();
        AppHost.waitUntil(() -> first.findViewById(R.id.iv_cover).getVisibility() == View.GONE);
        AppHost.signIn(server, me);
        // On the second launch there is a session, so Splash goes on to MainTabActivity, and the
        // user centre is reached through its bottom tab.
        open(SplashActivity.class, intent(SplashActivity.class));
        AppHost.next(MainTabActivity.class).findViewById(R.id.tv_tab_user_center).performClick();
        UserCenterActivity centre = AppHost.next(UserCenterActivity.class);
        centre.findViewById(R.id.function_icon_container).performClick();
        SettingActivity settings = AppHost.next(SettingActivity.class);
        settings.findViewById(R.id.tvPrivacy).performClick();
        SettingPrivacyActivity privacy = AppHost.next(SettingPrivacyActivity.class);
        ((SwitchCompat) privacy.findViewById(R.id.switchSound)).setChecked(false);
        ((SwitchCompat) privacy.findViewById(R.id.switchVibrate)).setChecked(false);
        // Toggling a switch writes the setting at once, with no save step; a freshly opened
        // privacy screen reads the stored value back.
        assertFalse(AppConfig2.INSTANCE.getSoundOn());
        assertFalse(AppConfig2.INSTANCE.getVibrateOn());
        SettingPrivacyActivity again = open(SettingPrivacyActivity.class, intent(SettingPrivacyActivity.class));
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchSound)).isChecked());
        again.findViewById(R.id.tvBlackList).performClick();
        assertEquals("com.solvano.heyfive.activity.BlackListActivity",
                app.getNextStartedActivity().getComponent().getClassName());

        // The earlier settings screen is never destroyed under Robolectric, so it still answers
        // clicks after the privacy screens were opened.
        settings.findViewById(R.id.tvFeedback).performClick();
        assertEquals(FeedbackActivity.class, nextStarted());
        settings.findViewById(R.id.tvUsage).performClick();
        assertEquals(ApiUrls.ServerConfig.INSTANCE.getUsageUrl(),
                app.getNextStartedActivity().getStringExtra(AppConfig.INSTANCE.getWebUrlKey()));
        settings.findViewById(R.id.tvIntro).performClick();
        assertEquals(ApiUrls.ServerConfig.INSTANCE.getIntroUrl(),
                app.getNextStartedActivity().getStringExtra(AppConfig.INSTANCE.getWebUrlKey()));
    }

    /**
     * A whitespace-only entry must neither finish the screen nor reach the server, while real text
     * is trimmed before it is stored.
     */
    @Test public void feedbackIsStoredAndAnEmptyTextIsNotSent() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, intent(FeedbackActivity.class));
        View submit = feedback.findViewById(R.id.function_text);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("   ");
        submit.performClick();
        // There is no result to poll for, so the test sleeps and drains the main looper to give
        // any send a chance before asserting nothing happened.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(feedback.isFinishing());
        assertTrue(me.feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.etFeedback)).setText(" 匹配太慢了 ");
        submit.performClick();
        AppHost.waitUntil(feedback::isFinishing);
        assertEquals(Arrays.asList("匹配太慢了"), me.feedback);
    }

    /**
     * Both links on the phone sign-in screen open WebActivity with the agreement and privacy URLs
     * from ApiUrls.
     */
    @Test public void termsAndPrivacyOpenInTheWebPage() throws Exception {
        InputPhoneNumActivity signIn = open(InputPhoneNumActivity.class, intent(InputPhoneNumActivity.class));
        signIn.findViewById(R.id.tvTermService).performClick();
        WebActivity terms = AppHost.next(WebActivity.class);
        // The test reports window focus before reading the loaded URL, because the page only loads
        // after that call.
        terms.onWindowFocusChanged(true);
        assertEquals(ApiUrls.INSTANCE.getUserAgreementUrl(), shadowOf(webView(terms)).getLastLoadedUrl());
        // The engine reports the page's title; a page opened without one shows it.
        shadowOf(webView(terms)).getWebChromeClient().onReceivedTitle(webView(terms), "用户协议");
        assertEquals("用户协议", ((TextView) terms.findViewById(R.id.main_title)).getText().toString());
        signIn.findViewById(R.id.tvPrivacyPolicy).performClick();
        WebActivity privacy = AppHost.next(WebActivity.class);
        privacy.onWindowFocusChanged(true);
        assertEquals(ApiUrls.INSTANCE.getPrivacyPolicyUrl(), shadowOf(webView(privacy)).getLastLoadedUrl());
    }

    /**
     * Walks down first children from the webView container until it reaches the WebView; a
     * non-group view on that path fails the cast.
     */
    private static android.webkit.WebView webView(Activity activity) {
        View view = activity.findViewById(R.id.webView);
        while (!(view instanceof android.webkit.WebView)) view = ((android.view.ViewGroup) view).getChildAt(0);
        return (android.webkit.WebView) view;
    }

    /**
     * Notifications are turned off through the NotificationManager shadow so that starting the
     * charm test brings up the permission prompt.
     */
    @Test public void charmTestStartAsksForNotificationsWhenTheyAreOff() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        CharmTestPopupActivity.launcher.setType(100);
        CharmTestPopupActivity popup = open(CharmTestPopupActivity.class, intent(CharmTestPopupActivity.class));
        popup.findViewById(R.id.btStartCharmTest).performClick();
        // The test starts too (10006), and its answer may open the charm page first.
        NotiPermissionActivity prompt = AppHost.skipTo(NotiPermissionActivity.class);
        assertEquals(prompt.getString(R.string.string_id_charm_test_noti_title),
                ((TextView) prompt.findViewById(R.id.tvTitle)).getText().toString());
        prompt.findViewById(R.id.btOK).performClick();
        // OK sends the user to the system app-details settings and finishes the prompt.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getNextStartedActivity().getAction());
        assertTrue(prompt.isFinishing());
    }

    @Test public void charmTestFinishedPopupOpensTheCharmScreen() throws Exception {
        // The types and titles arrays are parallel: type 1 and type 5 each show their own title,
        // and both buttons open the charm screen and close the popup.
        int[] types = {1, 5};
        String[] titles = {"魅力测试完成啦！", "魅力测试"};
        for (int i = 0; i < types.length; i++) {
            CharmTestPopupActivity.launcher.setType(types[i]);
            CharmTestPopupActivity popup = open(CharmTestPopupActivity.class, intent(CharmTestPopupActivity.class));
            assertEquals(titles[i], ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString());
            popup.findViewById(R.id.btEnterCharmTest).performClick();
            assertEquals(CharmActivity.class, nextStarted());
            assertTrue(popup.isFinishing());
        }
    }

    /**
     * The extra shadow from AppHost is installed for this test only.
     */
    @Test @org.robolectric.annotation.Config(shadows = AppHost.KeepProcessAppUtils.class)
    public void pushOpensTheBottomPageAndWipeResets() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        MainTabActivity home = open(MainTabActivity.class, intent(MainTabActivity.class));
        com.solvano.heyfive.view.MainTouchLayout pages = home.findViewById(R.id.mainTouchLayout);
        // jumpAction 7 does not start an activity; it switches home's MainTouchLayout to
        // HighScoreFragment, which the test polls for.
        new GetuiNotiReceiver().onReceive(context, intent(GetuiNotiReceiver.class).putExtra("jumpAction", 7));
        AppHost.waitUntil(() -> pages.getCurrentFragment() instanceof com.solvano.heyfive.fragment.HighScoreFragment);

        // The queue is cleared so that the next intent read comes from the 105 push and not from
        // opening home.
        app.clearNextStartedActivities();
        new GetuiNotiReceiver().onReceive(context, intent(GetuiNotiReceiver.class).putExtra("jumpAction", 105));
        // The 105 action clears the token within onReceive and restarts at Splash.
        assertEquals("", AppConfig2.INSTANCE.getToken());
        assertEquals(SplashActivity.class, nextStarted());
    }

    @Test public void imageViewerPagesThroughTheChatImages() throws Exception {
        // FeedbackActivity serves only as a context to launch the viewer from.
        Activity host = open(FeedbackActivity.class, intent(FeedbackActivity.class));
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.imageUrl() + "a", server.imageUrl() + "b",
                server.imageUrl() + "c"));
        // The start index is zero-based: index 1 of three URLs shows "2/3", and moving to item 2
        // shows "3/3".
        ActivityNavigator.INSTANCE.openImagePager(host, urls, 1, null);
        ImagePagerActivity pager = AppHost.next(ImagePagerActivity.class);
        TextView index = pager.findViewById(R.id.tv_index);
        ViewPager vp = pager.findViewById(R.id.vp_image);
        assertEquals("2/3", index.getText().toString());
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        // The pager's first child is a page view, and its photo view must be a PhotoView.
        assertTrue(vp.getChildAt(0).findViewById(R.id.iv_photo) instanceof uk.co.senab.photoview.PhotoView);
    }

    /**
     * Charm clicks record MarkBean rows locally and are sent in a batch when the fifth is stored;
     * a failed send leaves the rows in place.
     */
    @Test public void marksGoInBatchesOfFiveAndAFailedSendKeepsThem() throws Exception {
        UserCenterActivity centre = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        com.litesuits.orm.LiteOrm db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // The table is emptied first so the counts reflect only this test's clicks.
        db.delete(db.query(new com.litesuits.orm.db.assit.QueryBuilder<>(MarkBean.class)));
        for (int i = 0; i < 4; i++) centre.findViewById(R.id.llMyCharm).performClick();
        assertEquals(4, db.queryCount(MarkBean.class));
        centre.findViewById(R.id.llMyCharm).performClick();
        // After the fifth click, five marks with actionID 59 for this user reach the server and
        // the local table is emptied.
        AppHost.waitUntil(() -> server.marks().stream().filter(m -> m.actionID == 59 && m.userKey.equals(me.key)).count() == 5);
        assertEquals(0, db.queryCount(MarkBean.class));

        server.stop();
        for (int i = 0; i < 5; i++) centre.findViewById(R.id.llMyCharm).performClick();
        // With the server down the send fails; the sleep lets that attempt finish before polling
        // for the five kept rows.
        Thread.sleep(1500);
        AppHost.waitUntil(() -> db.queryCount(MarkBean.class) == 5);
        // A new server is started so tearDown has a running instance to stop.
        server = AppHost.startServer();
    }

    private static void pushPayload(int action, int id) {
        GTTransmitMessage msg = new GTTransmitMessage();
        // The field is spelled notificatioId in this payload, and its value becomes the local
        // notification id; the bytes are UTF-8 because the content is non-ASCII.
        msg.setPayload(("{\"type\":2,\"action\":" + action + ",\"notificatioId\":" + id
                + ",\"messageTitle\":\"HeyFive\",\"messageContent\":\"有新通知\"}").getBytes(StandardCharsets.UTF_8));
        // The service's message callback is called directly, so the notification exists as soon as
        // this returns.
        new GetuiIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(), msg);
    }

    @Test public void pushTokensAreRegisteredAndPushesRouteTheirTaps() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Mi and ColorOS push register through their clients, while the Huawei and vivo callbacks
        // are called directly with literal tokens.
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "app", "key");
        com.coloros.mcssdk.PushManager.getInstance().register(context, "app", "secret",
                new com.solvano.heyfive.service.PushResultLogger());
        MainTabActivity home = open(MainTabActivity.class, intent(MainTabActivity.class));
        new HuaWeiPushService().onNewToken("hms-token");
        new VIVOPushReceiver().onReceiveRegId(context, "vivo-regid");
        // The app uploads one token per provider, and the user record must hold five; the checks
        // then match each index to the value the provider reports.
        AppHost.waitUntil(() -> me.pushTokens.size() == 5);
        assertEquals(com.igexin.sdk.PushManager.getInstance().getClientid(context), me.pushTokens.get(1).code);
        assertEquals(com.xiaomi.mipush.sdk.MiPushClient.getRegId(context), me.pushTokens.get(2).code);
        assertEquals("hms-token", me.pushTokens.get(3).code);
        assertEquals(com.coloros.mcssdk.PushManager.getInstance().getRegisterID(), me.pushTokens.get(4).code);
        assertEquals("vivo-regid", me.pushTokens.get(5).code);

        // Back on the network, home reloads the account (10004).
        AppHost.waitUntil(() -> "小五".equals(AppConfig2.INSTANCE.getNickname()));
        me.profile.put("nickname", "小五五");
        // A connectivity broadcast makes home reload the account, which picks up the nickname
        // changed on the server.
        context.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitUntil(() -> "小五五".equals(AppConfig2.INSTANCE.getNickname()));

        // A type-2 pass-through becomes a local notification whose tap reaches GetuiNotiReceiver.
        pushPayload(102, 42);
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id sent in the payload, and that same id is stored
        // as the latest notification id.
        android.app.Notification shown = shadowOf(nm).getNotification(42);
        assertEquals("有新通知", shadowOf(shown).getContentText().toString());
        // The tap intent stored in the notification is replayed through GetuiNotiReceiver, and it
        // opens the notification list.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GetuiNotiReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals(42, AppConfig2.INSTANCE.getLatestNotiId());
        app.clearNextStartedActivities();
        new GetuiNotiReceiver().onReceive(context, tap);
        assertEquals(NotiListActivity.class, nextStarted());

        // The actions and screens arrays are parallel: jumpAction 1 opens the charm screen and 100
        // opens home.
        int[] actions = {1, 100};
        Class<?>[] screens = {CharmActivity.class, MainTabActivity.class};
        for (int i = 0; i < actions.length; i++) {
            new GetuiNotiReceiver().onReceive(context, intent(GetuiNotiReceiver.class)
                    .putExtra("jumpAction", actions[i]));
            assertEquals(screens[i], nextStarted());
        }

        // A deep link with page_id=1 opens the charm screen above home; without a session it goes to Splash.
        open(DeepLinkActivity.class, intent(DeepLinkActivity.class).setData(Uri.parse("heyfive://open?page_id=1")));
        assertEquals(CharmActivity.class, nextStarted());
        open(DeepLinkActivity.class, intent(DeepLinkActivity.class).setData(Uri.parse("heyfive://open?page_id=2")));
        assertEquals(MainTabActivity.class, nextStarted());
        // Once the session id is cleared, the deep link goes to Splash with the original URI, so
        // page_id is still there for later routing.
        AppConfig2.INSTANCE.setSessionId("");
        open(DeepLinkActivity.class, intent(DeepLinkActivity.class).setData(Uri.parse("heyfive://open?page_id=1")));
        Intent splash = app.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("1", splash.getData().getQueryParameter("page_id"));
    }
}
