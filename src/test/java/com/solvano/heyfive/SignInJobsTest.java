/*
 * These Robolectric tests drive the app's start-up, sign-in, registration and sign-out screens end
 * to end. Each test runs against a BackendServer that is started fresh for it. The helpers build
 * on each other: splash settles the launcher, phoneScreen clicks through to the phone screen,
 * askForCode waits until the server holds a code, and signIn types that code and waits for the
 * outcome. Tests combine these helpers, obtain each following screen by class through
 * AppHost.next, and then check views, started intents, the saved state in the AppConfig2
 * singleton, and what the server recorded.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.baidu.location.LocationClient;
import com.jalviza.PhotoSelectTest;
import com.solvano.heyfive.activity.InputInviteCodeActivity;
import com.solvano.heyfive.activity.InputPhoneNumActivity;
import com.solvano.heyfive.activity.InputVerifyCodeActivity;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.activity.RegisterActivity;
import com.solvano.heyfive.activity.SettingActivity;
import com.solvano.heyfive.activity.SplashActivity;
import com.solvano.heyfive.activity.UserProfileActivity;
import com.solvano.heyfive.activity.WebActivity;
import com.solvano.heyfive.adapter.CommonPageAdapter;
import com.solvano.heyfive.config.AppConfig;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.config.IntentKeys;
import com.solvano.heyfive.util.ActivityNavigator;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import server.BackendServer;

/** Start-up, sign-in, registration and sign-out, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.KeepProcessAppUtils.class)
public class SignInJobsTest {
    /**
     * Eleven digits. shortPhoneNumberIsRefused uses seven digits to show that the send-code button
     * stays disabled for shorter input.
     */
    private static final String PHONE = "13812345678";
    /**
     * The server is created in setUp and stopped in tearDown, so users, codes, releases and marks
     * never carry from one test to the next.
     */
    private BackendServer server;

    @Before public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After public void tearDown() { server.stop(); }

    /** Splash of a returning user (privacy accepted), once the start-up settings have been fetched. */
    private SplashActivity splash(Intent intent) throws Exception {
        // Marks privacy as accepted before the splash is built. privacyLinkOpensThePrivacyPage
        // leaves this call out so it can reach the popup's link.
        AppConfig2.INSTANCE.setPrivacyAccepted(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The wait ends on the first of three outcomes: the splash finished because a signed-in
        // user went home, the cover is hidden and sign-in is offered, or an update hint is
        // showing. Callers then check which outcome happened.
        AppHost.waitUntil(() -> splash.isFinishing()
                || splash.findViewById(R.id.iv_cover).getVisibility() == View.GONE
                || splash.findViewById(R.id.rl_update_hint).getVisibility() == View.VISIBLE);
        return splash;
    }

    /** Splash → "sign in" (or "sign in with invite code" and the code) → the phone number screen. */
    private InputPhoneNumActivity phoneScreen(String inviteCode) throws Exception {
        SplashActivity splash = splash(null);
        // A null invite code takes plain sign-in. Otherwise the invite screen comes first, and the
        // code is typed and confirmed before the phone screen opens.
        if (inviteCode == null) {
            splash.findViewById(R.id.btLogin).performClick();
        } else {
            splash.findViewById(R.id.loginWithInviteCode).performClick();
            InputInviteCodeActivity invite = AppHost.next(InputInviteCodeActivity.class);
            ((EditText) invite.findViewById(R.id.etInviteCode)).setText(inviteCode);
            invite.findViewById(R.id.btConfirm).performClick();
        }
        return AppHost.next(InputPhoneNumActivity.class);
    }

    /** The phone number typed → the code screen, once the server has sent the code. */
    private InputVerifyCodeActivity askForCode(String phone, String inviteCode) throws Exception {
        InputPhoneNumActivity input = phoneScreen(inviteCode);
        ((EditText) input.findViewById(R.id.etPhoneNum)).setText(phone);
        input.findViewById(R.id.btGetVerify).performClick();
        InputVerifyCodeActivity verify = AppHost.next(InputVerifyCodeActivity.class);
        // The code screen can open before the server has issued the code, so the helper waits
        // until smsCode returns non-null. signIn then reads that same code.
        AppHost.waitUntil(() -> server.smsCode(phone) != null);
        return verify;
    }

    private InputVerifyCodeActivity signIn(String phone) throws Exception {
        return signIn(phone, null);
    }

    private InputVerifyCodeActivity signIn(String phone, String inviteCode) throws Exception {
        InputVerifyCodeActivity verify = askForCode(phone, inviteCode);
        ((EditText) verify.findViewById(R.id.etVericyCode)).setText(server.smsCode(phone));
        // A good code finishes the code screen, and a frozen account keeps it open with llFreeze
        // visible. A wrong code matches neither outcome, which is why the wrong-code test uses
        // askForCode and does not call signIn.
        AppHost.waitUntil(() -> verify.isFinishing()
                || verify.findViewById(R.id.llFreeze).getVisibility() == View.VISIBLE);
        return verify;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void optionalUpgradeShowsOnceADayAndForcedOneOpensTheDownload() throws Exception {
        // Publishes an optional release, version code 2 named "1.1", whose title and content must
        // appear in the hint.
        server.publishRelease(2, "1.1", "新功能", false);
        SplashActivity first = splash(null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_update_hint).getVisibility());
        assertTrue(text(first, R.id.tv_update_title).contains("1.1"));
        assertEquals("新功能", text(first, R.id.tv_update_content));
        // Cancelling an optional update hides the hint and reveals the sign-in button.
        first.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.rl_update_hint).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btLogin).getVisibility());

        // A second start in the same run must not show the dismissed optional release again.
        SplashActivity sameDay = splash(null);
        assertEquals(View.GONE, sameDay.findViewById(R.id.rl_update_hint).getVisibility());

        // A forced release (last argument true) hides the cancel button. Tapping update starts an
        // ACTION_VIEW intent for server url plus "download/1.2" and finishes the splash.
        server.publishRelease(3, "1.2", "必须升级", true);
        SplashActivity forced = splash(null);
        assertEquals(View.VISIBLE, forced.findViewById(R.id.rl_update_hint).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.tv_cancel).getVisibility());
        forced.findViewById(R.id.tv_update).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "download/1.2", download.getDataString());
        assertTrue(forced.isFinishing());
    }

    @Test public void signedInStartGoesHomeForwardingTheJumpAction() throws Exception {
        BackendServer.User known = server.addUser(PHONE, "阿花");
        signIn(PHONE);
        AppHost.next(MainTabActivity.class);
        assertEquals(known.key, AppConfig2.INSTANCE.getUserKey());
        // Clears the queue of started activities so that the next getNextStartedActivity returns
        // the splash's home intent, not one left over from the sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The sent values 201 and 7 differ from the defaults -1 and 0 in the asserts below, so a
        // home intent that drops either extra fails.
        SplashActivity splash = splash(new Intent().putExtra(IntentKeys.INSTANCE.getJumpActionKey(), 201)
                .putExtra(IntentKeys.INSTANCE.getNotificationIdKey(), 7));
        assertTrue(splash.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(201, home.getIntExtra(IntentKeys.INSTANCE.getJumpActionKey(), -1));
        assertEquals(7, home.getIntExtra(IntentKeys.INSTANCE.getNotificationIdKey(), 0));
    }

    @Test public void privacyLinkOpensThePrivacyPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = splash.findViewById(R.id.tv_popup_content);
        // The popup text must carry exactly one clickable span, and clicking it must open the web
        // screen on the privacy page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        WebActivity web = AppHost.next(WebActivity.class);
        assertEquals(server.url() + "privacy_policy/", web.getIntent().getStringExtra(AppConfig.INSTANCE.getWebUrlKey()));
    }

    @Test public void shortInviteCodeIsRefused() throws Exception {
        splash(null).findViewById(R.id.loginWithInviteCode).performClick();
        InputInviteCodeActivity invite = AppHost.next(InputInviteCodeActivity.class);
        ((EditText) invite.findViewById(R.id.etInviteCode)).setText("AB12");
        assertFalse(invite.findViewById(R.id.btConfirm).isEnabled());
    }

    @Test public void shortPhoneNumberIsRefused() throws Exception {
        splash(null).findViewById(R.id.btLogin).performClick();
        InputPhoneNumActivity input = AppHost.next(InputPhoneNumActivity.class);
        ((EditText) input.findViewById(R.id.etPhoneNum)).setText("1381234");
        assertFalse(input.findViewById(R.id.btGetVerify).isEnabled());
        // Clicking the disabled button must start nothing, so the next started activity is null.
        input.findViewById(R.id.btGetVerify).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test public void wrongCodeShowsTheServersMessage() throws Exception {
        InputVerifyCodeActivity verify = askForCode(PHONE, null);
        // Picks a code that can never equal the real one: if the real code is 1111 the test types
        // 2222, otherwise 1111.
        String wrong = server.smsCode(PHONE).equals("1111") ? "2222" : "1111";
        ((EditText) verify.findViewById(R.id.etVericyCode)).setText(wrong);
        // Waits for the server's error text in the title. After that the code field must be empty
        // and the screen must still be open.
        AppHost.waitUntil(() -> text(verify, R.id.tvTitle).equals("验证码错误"));
        assertEquals("", text(verify, R.id.etVericyCode));
        assertFalse(verify.isFinishing());
    }

    @Test public void frozenAccountShowsTheFreezePanel() throws Exception {
        BackendServer.User frozen = server.addUser(PHONE, "冻结");
        // With accountStatus 2 and a freeze text, signing in must show that text in the freeze
        // panel and leave the user signed out.
        frozen.accountStatus = 2;
        frozen.freezeContent = "账号已被冻结";
        InputVerifyCodeActivity panel = signIn(PHONE);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llFreeze).getVisibility());
        assertEquals("账号已被冻结", text(panel, R.id.tvFreezeContent));
        assertFalse(AppConfig2.INSTANCE.isLoggedIn());
    }

    /** The wizard's current page. */
    private static View page(RegisterActivity register) {
        ViewPager pager = register.findViewById(R.id.viewPager);
        // The current index is mapped through the adapter to its fragment. requireView throws if
        // that fragment has no view yet.
        return ((CommonPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).requireView();
    }

    private static void tap(View view, float x, float y) {
        // Dispatches a down and an up event at the same view-relative point, 50 ms apart, instead
        // of calling performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test public void registrationWizardUploadsThePhotoAndStoresEveryField() throws Exception {
        // Storage and location permissions are granted before the wizard runs its photo and
        // location steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A 60 by 40 image is inserted, and its file bytes are later compared with the uploaded
        // object.
        String photo = PhotoSelectTest.insertImage("me.jpg", 60, 40, 0xFFFF0000, 0xFF0000FF);
        // The location string holds province, city and district. The test expects province and
        // city to be stored.
        LocationClient.setLocation("广东省/深圳市/南山区");
        // With an invite code, a good code finishes the code screen and leads to RegisterActivity
        // instead of the home screen.
        assertTrue(signIn(PHONE, "AB12CD").isFinishing());
        assertEquals("AB12CD", AppConfig2.INSTANCE.getInviteCode());
        RegisterActivity register = AppHost.next(RegisterActivity.class);
        assertEquals(server.userByPhone(PHONE).key, AppConfig2.INSTANCE.getUserKey());
        assertTrue(AppConfig2.INSTANCE.isLoggedIn());
        // Advances the main looper by five seconds of simulated time before the first page is
        // touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        tap(page(register).findViewById(R.id.selectAvatarLayout), 10, 10);
        // The picker's result returns the chosen path under "result_photos", as a one-element
        // list.
        ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_photos", new ArrayList<>(Collections.singletonList(photo))));
        // page is called again before every step because each btNext click moves the pager to
        // another page.
        page(register).findViewById(R.id.btNext).performClick();
        ((EditText) page(register).findViewById(R.id.etNickname)).setText("阿花");
        page(register).findViewById(R.id.btNext).performClick();
        page(register).findViewById(R.id.ivFemale).performClick();
        page(register).findViewById(R.id.btNext).performClick();
        // The second choice page. These two picks are expected to be stored as gender 1 and
        // sex_orientation 2.
        page(register).findViewById(R.id.ivMale).performClick();
        page(register).findViewById(R.id.btNext).performClick();
        page(register).findViewById(R.id.btNext).performClick(); // birthday: the preset 1995-01-01
        page(register).findViewById(R.id.btNext).performClick(); // location: from the location service
        // The location step loads before the wheel page shows, so the test waits until wheelview
        // exists on the current page.
        AppHost.waitUntil(() -> page(register).findViewById(R.id.wheelview) != null);
        page(register).findViewById(R.id.btNext).performClick(); // education: the preset
        page(register).findViewById(R.id.btNext).performClick(); // career: the first of the first industry
        // btOK only exists on the final summary page, which shows the nickname.
        AppHost.waitUntil(() -> page(register).findViewById(R.id.btOK) != null);

        assertEquals("阿花", ((TextView) page(register).findViewById(R.id.tvName)).getText().toString());
        BackendServer.User user = server.userByPhone(PHONE);
        assertTrue(user.registered);
        assertEquals("阿花", user.profile.get("nickname"));
        assertEquals(1, user.number("gender"));
        assertEquals(2, user.number("sex_orientation"));
        Calendar birthday = Calendar.getInstance();
        // date_of_birth is stored in seconds, so it is multiplied by 1000 to get the milliseconds
        // Calendar expects.
        birthday.setTimeInMillis(user.number("date_of_birth") * 1000L);
        assertEquals(1995, birthday.get(Calendar.YEAR));
        assertEquals("广东省", user.profile.get("province"));
        assertEquals("深圳市", user.profile.get("city"));
        assertEquals(3, user.number("edu_status"));
        assertEquals(1, user.number("industry"));
        assertEquals(1, user.number("career"));
        assertEquals(1, user.photos.size());
        // The server's stored object must match the picked file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(photo).toPath()), server.object(user.photos.get(0))));

        page(register).findViewById(R.id.btOK).performClick();
        AppHost.next(MainTabActivity.class);
        // The registration's mark (page 12, action 12) tells the server an invite code was used.
        AppHost.waitUntil(() -> server.marks().stream().anyMatch(m -> m.pageID == 12 && m.actionID == 12
                && m.userKey.equals(user.key) && m.extra.contains("\"isInvite\":true")));
    }

    /** After a sign-out or reset: the saved state is gone and the launcher starts again, offering sign-in. */
    private void assertBackAtSplash() throws Exception {
        // Signing out must start the splash activity again.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertFalse(AppConfig2.INSTANCE.isLoggedIn());
        // The key and the phone are reset to an empty string, not null.
        assertEquals("", AppConfig2.INSTANCE.getUserKey());
        assertEquals("", AppConfig2.INSTANCE.getPhone());
        // The relaunched splash is built from the relaunch intent with privacy accepted again, so
        // it shows the sign-in button.
        AppConfig2.INSTANCE.setPrivacyAccepted(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get();
        AppHost.waitUntil(() -> splash.findViewById(R.id.iv_cover).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btLogin).getVisibility());
    }

    @Test public void signOutFromSettingsWipesTheStateAndRelaunchesSplash() throws Exception {
        server.addUser(PHONE, "小明");
        signIn(PHONE);
        MainTabActivity home = AppHost.next(MainTabActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvExit).performClick();
        // The exit confirmation is the most recently added window, so its tv_button is taken from
        // the last window view.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View confirm = windows.get(windows.size() - 1).findViewById(R.id.tv_button);
        assertEquals(settings.getString(R.string.string_id_exit_confirm), ((TextView) confirm).getText().toString());
        confirm.performClick();
        AppHost.waitUntil(() -> settings.isFinishing());
        // Signing out must also finish the home screen opened earlier, not only the settings
        // screen.
        assertTrue(home.isFinishing());
        assertBackAtSplash();
    }

    @Test public void endedSessionSignsTheUserOutOn11002() throws Exception {
        BackendServer.User me = server.addUser(PHONE, "小明");
        BackendServer.User her = server.addUser("13900000001", "小红");
        signIn(PHONE);
        MainTabActivity home = AppHost.next(MainTabActivity.class);
        // Opens the other user's profile from home and waits until her name has loaded before the
        // session ends.
        ActivityNavigator.INSTANCE.openUserProfile(home, her.key, 1);
        UserProfileActivity profile = AppHost.next(UserProfileActivity.class);
        AppHost.waitUntil(() -> text(profile, R.id.tvName).equals("小红"));

        // After the sessions are ended, the test expects the server's reply to the chat tap to
        // sign the user out and relaunch the splash.
        server.endSessions(me);
        profile.findViewById(R.id.rlGotoChat).performClick();
        AppHost.waitUntil(() -> home.isFinishing());
        assertBackAtSplash();
    }
}
