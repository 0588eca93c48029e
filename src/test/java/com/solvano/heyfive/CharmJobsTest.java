/*
 * Drives the charm features end to end against a newly started backend, with a registered,
 * signed-in user named Me. Each test opens screens through Robolectric, acts on their views, then
 * checks both the screens and the server's records of tests, chances, scores and candy. Other
 * users are added by phone number when needed, and ratedByThree looks them up first so repeated
 * calls reuse the same raters. Server-side values such as candy or VIP level are changed directly
 * on the user objects between steps, and the app only sees them after its next account fetch.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.net.message.RegisterRequest;
import com.solvano.heyfive.activity.CharmActivity;
import com.solvano.heyfive.activity.CharmReportActivity;
import com.solvano.heyfive.activity.CharmTestPopupActivity;
import com.solvano.heyfive.activity.EditProfileActivity;
import com.solvano.heyfive.activity.HighScoreDetailsActivity;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.activity.PayActivity;
import com.solvano.heyfive.activity.ScoreHistoryActivity;
import com.solvano.heyfive.activity.VipPayActivity;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.util.ApiRequests;
import com.solvano.heyfive.util.PhoneUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.BackendServer;
import server.CharmCommands;

/** Rating others, the charm test and its results, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CharmJobsTest {
    private BackendServer server;
    /**
     * Shortcut to the server's charm records, used to read the tests, chances, scores and
     * high-score lists that the app's requests produced.
     */
    private CharmCommands charm;
    /**
     * The signed-in user's server record. Writing its fields changes what the app receives on its
     * next fetch.
     */
    private BackendServer.User me;

    /** Signs in through the app's facade (10001, 10002) as LoginTask does; the user has registered. */
    @Before public void setUp() throws Exception {
        server = AppHost.startServer();
        charm = server.charm;
        // The profile, photo and registered flag are filled in after sign-in but before any screen
        // is built, so the first account fetch already carries them.
        me = AppHost.signIn(server, "13800000001");
        me.profile.put("nickname", "Me");
        me.profile.put("gender", "2");
        me.photos.add("avatar/me.png");
        me.registered = true;
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Only the server holds the nickname Me, so seeing it in AppConfig2 shows that the account
     * reply has been stored before the caller goes on.
     */
    private MainTabActivity home() throws Exception {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AppHost.waitUntil(() -> "Me".equals(AppConfig2.INSTANCE.getNickname()));
        return home;
    }

    /** A new registration waits for the photo review; once it has passed, the popup starts the test (10006)
     *  and home shows the score cards, where a tap on 4 rates the next user (10008). */
    @Test public void aNewUserIsReviewedThenStartsTheTestFromThePopupAndRatesOthers() throws Exception {
        // The newcomer signs up with its own body instead of using Me, and the screen built next
        // shows the verifying panel for it.
        RegisterRequest.RegisterRequestBody body = new RegisterRequest.RegisterRequestBody();
        body.nickname = "New";
        body.gender = 2;
        body.avator = new String[]{"avatar/new.png"};
        BackendServer.User newcomer = AppHost.signUp(server, "13800000009", body);
        MainTabActivity waiting = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The stored start time matching the server's verifyStart shows that the newcomer's
        // account reply has been applied.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getVerifyStartTime() == newcomer.verifyStart);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.rl_verifying).getVisibility());
        // Real time must pass for the verify time text to move off the string_id_verify_on_long
        // text, which the assertion rules out. Idling the main looper runs the posted work that
        // has come due.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!waiting.getString(R.string.string_id_verify_on_long)
                .equals(((TextView) waiting.findViewById(R.id.tv_verify_time)).getText().toString()));

        // The newcomer's photos are passed and two raters are added, so the score cards have users
        // to show. Anna is the target that the score below must name.
        server.review(newcomer, true, "");
        BackendServer.User anna = server.addUser("13800000002", "Anna", 1, "");
        server.addUser("13800000003", "Bea", 1, "");
        // The controller is kept so that the pause and resume below run on this same activity
        // before its score cards are checked.
        org.robolectric.android.controller.ActivityController<MainTabActivity> opened =
                Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity home = opened.get();
        AppHost.waitUntil(() -> home.findViewById(R.id.rl_verify_succ).getVisibility() == View.VISIBLE);
        CharmTestPopupActivity popup = AppHost.skipTo(CharmTestPopupActivity.class);
        popup.findViewById(R.id.btStartCharmTest).performClick();
        // Waiting for the popup to finish keeps the server's test list from being read before the
        // start request has landed.
        AppHost.waitUntil(popup::isFinishing);
        assertEquals(1, charm.tests(newcomer.key).size());
        AppHost.started(CharmActivity.class);

        opened.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainScoreLayout).getVisibility());
        FrameLayout cards = home.findViewById(R.id.mainScoreLayout).findViewById(R.id.fl_score_user);
        AppHost.waitUntil(() -> cards.getChildCount() == 2);
        View four = home.findViewById(R.id.v_score4);
        // The tap point is the centre of v_score4 in screen coordinates. For example, a view at
        // (100, 1500) sized 200 by 120 gives x = 200 and y = 1560.
        int[] at = new int[2];
        four.getLocationOnScreen(at);
        float x = at[0] + four.getWidth() / 2f;
        float y = at[1] + four.getHeight() / 2f;
        View buttons = home.findViewById(R.id.scoreButtonLayout);
        // The touch goes to scoreButtonLayout, not to v_score4, so the parent's own touch handling
        // decides which score was hit. DOWN and UP land on the same point 50 ms apart.
        long t = SystemClock.uptimeMillis();
        buttons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        buttons.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.waitUntil(() -> charm.scores().size() == 1);
        CharmCommands.Score score = charm.scores().get(0);
        assertEquals(newcomer.key, score.rater);
        assertEquals(anna.key, score.target);
        assertEquals(4, score.score);
        // Once the rating is sent, the rated card leaves the stack and one of the two remains.
        AppHost.waitUntil(() -> cards.getChildCount() == 1);
    }

    /** A failed review shows its reasons, and the panel's button opens the profile editor. */
    @Test public void aFailedReviewShowsItsReasonsAndItsButtonOpensTheEditor() throws Exception {
        // The failed result and its reason text are set on the server before home opens, so the
        // first account fetch carries them.
        server.review(me, false, "照片不清晰");
        MainTabActivity home = home();
        // The nickname is stored first: the reasons show once the whole reply has been applied.
        AppHost.waitUntil(() -> "照片不清晰".equals(((TextView) home.findViewById(R.id.tv_fail_reasons)).getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_verify_fail).getVisibility());
        home.findViewById(R.id.bt_edit_profile).performClick();
        AppHost.started(EditProfileActivity.class);
    }

    /** Verified, not yet tested: "start test" (10006) takes the free chance and opens the charm page. */
    @Test public void homePanelStartsTheCharmTest() throws Exception {
        MainTabActivity home = home();
        AppHost.waitUntil(() -> home.findViewById(R.id.rl_verify_succ).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rl_verifying).getVisibility());
        View start = home.findViewById(R.id.pay_verify_suc).findViewById(R.id.bt_pay);
        assertTrue(start.isShown());
        assertEquals(home.getString(R.string.string_id_verify_hint4), ((TextView) start).getText().toString());
        // Two clicks in a row, yet the wait still expects one test and zero chances: the second
        // click must not start another test or use up another chance.
        start.performClick();
        start.performClick();
        AppHost.waitUntil(() -> charm.tests(me.key).size() == 1);
        assertEquals(0, charm.chances(me.key));
        AppHost.skipTo(CharmActivity.class);
    }

    /** Gate: with no chance left the guide's price starts a test paid in candy (20), or opens the top-up screen. */
    @Test public void aTestWithNoChanceLeftIsPaidInCandyOrOpensTopUp() throws Exception {
        // With no chance left and candy below the price, the candy option leads to top-up and the
        // server records no test.
        charm.setChances(me.key, 0);
        MainTabActivity home = home();
        home.findViewById(R.id.pay_verify_suc).findViewById(R.id.bt_pay).performClick();
        AppHost.popup().findViewById(R.id.llCandyPay).performClick();
        AppHost.skipTo(PayActivity.class);
        assertTrue(charm.tests(me.key).isEmpty());

        // 25 candy covers the price of 20, so one test is recorded and the balance drops to 25 −
        // 20 = 5.
        me.candy = 25;
        home.findViewById(R.id.pay_verify_suc).findViewById(R.id.bt_pay).performClick();
        AppHost.popup().findViewById(R.id.llCandyPay).performClick();
        AppHost.waitUntil(() -> charm.tests(me.key).size() == 1);
        assertEquals(5, me.candy);
    }

    /**
     * Builds the intent that a push opens home with. Its jumpAction picks the page: in these
     * tests, 1 opens the charm page and 7 opens the high-score list.
     */
    private Intent push(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("jumpAction", action);
    }

    /**
     * Like home, but built from the given intent, so the jump it carries runs during setup.
     */
    private MainTabActivity homeFrom(Intent intent) throws Exception {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        AppHost.waitUntil(() -> "Me".equals(AppConfig2.INSTANCE.getNickname()));
        return home;
    }

    /** Three others (the same three each time) rate me 5, 4 and 3 now. */
    private void ratedByThree() {
        // All three ratings share one timestamp. Their mean, (5 + 4 + 3) / 3 = 4, matches the 4
        // and 4.0 that the charm page and the report are expected to show.
        long now = System.currentTimeMillis();
        String[] names = {"Anna", "Bea", "Cat"};
        for (int i = 0; i < names.length; i++) {
            // Phones run from 13800000002 for i = 0 (Anna, who rates 5) to 13800000004 for i = 2
            // (Cat, who rates 3). A rater found by phone is reused instead of added again.
            BackendServer.User rater = server.userByPhone("1380000000" + (i + 2));
            if (rater == null) rater = server.addUser("1380000000" + (i + 2), names[i], 1, "");
            charm.score(rater.key, me.key, 5 - i, now);
        }
    }

    /** Push 1 opens the charm page: first test (10006), page time (13003); the ratings' mail 5 shows the result (10009). */
    @Test public void charmPageRunsTheFirstTestAndShowsTheResult() throws Exception {
        homeFrom(push(1));
        CharmActivity page = AppHost.skipTo(CharmActivity.class);
        // The ratings are added only after the server has recorded the test and the page-open
        // time, so they are given while that test is running.
        AppHost.waitUntil(() -> charm.tests(me.key).size() == 1 && charm.pageOpen(me.key, 1));
        ratedByThree();
        AppHost.waitUntil(() -> "100%".equals(((TextView) page.findViewById(R.id.tv_charm_pro)).getText().toString()));
        assertEquals("4", ((TextView) page.findViewById(R.id.tv_charm_number)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_charm_result).getVisibility());
    }

    /** The charm page of a user whose test is on: the ranking (10009) straight away. */
    private CharmActivity charmPageAfterTest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test is started through ApiRequests with the application context and no callback.
        // State 1 in AppConfig2 shows the app has stored the started test before the ratings are
        // added.
        ApiRequests.INSTANCE.startCharmTest(app, null);
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getState() == 1);
        ratedByThree();
        homeFrom(push(1));
        CharmActivity page = AppHost.skipTo(CharmActivity.class);
        AppHost.waitUntil(() -> page.findViewById(R.id.bt_charm_result).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The result button opens the report (10028); sharing to WeChat saves the picture and hands it to ShareSDK. */
    @Test public void charmReportShowsTheServersDataAndShares() throws Exception {
        CharmActivity page = charmPageAfterTest();
        page.findViewById(R.id.bt_charm_result).performClick();
        CharmReportActivity report = AppHost.skipTo(CharmReportActivity.class);
        // Waiting for the report's title from the server's data makes sure the report has loaded
        // before its score and sharing are checked.
        AppHost.waitUntil(() -> "万人迷".equals(((TextView) report.findViewById(R.id.tvDesignTitle)).getText().toString()));
        assertEquals("4.0", ((TextView) report.findViewById(R.id.tvDesignScore)).getText().toString());
        // Storage permissions are granted first, so saving the share picture does not stop at a
        // permission request.
        shadowOf(report.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        report.findViewById(R.id.btShare).performClick();
        report.findViewById(R.id.iv_share_wechat).performClick();
        cn.sharesdk.framework.Platform wechat = cn.sharesdk.framework.ShareSDK.getPlatform(cn.sharesdk.wechat.friends.Wechat.NAME);
        AppHost.waitUntil(() -> wechat.getLastShare() != null);
        // The file at the image path that the WeChat platform received must be non-empty, which
        // shows the picture was saved before it was handed over.
        assertTrue(new java.io.File(wechat.getLastShare().getImagePath()).length() > 0);
    }

    /** The charm page's retest for a non-VIP with no chance left: the guide's candy option pays it (20), or opens top-up. */
    @Test public void charmPageRetestIsPaidInCandyOrOpensTopUp() throws Exception {
        // 5 candy is below the retest price of 20, so the first retest attempt ends on top-up
        // while the server still holds only the single test from charmPageAfterTest.
        me.candy = 5;
        CharmActivity page = charmPageAfterTest();
        TextView retest = page.findViewById(R.id.payButton).findViewById(R.id.bt_pay);
        // bt_pay carries different labels on different screens. The wait makes sure it reads as
        // the retest button before it is clicked.
        AppHost.waitUntil(() -> page.getString(R.string.string_id_re_score).equals(retest.getText().toString()));
        assertTrue(retest.isShown());
        retest.performClick();
        AppHost.popup().findViewById(R.id.llCandyPay).performClick();
        PayActivity topUp = AppHost.skipTo(PayActivity.class);
        // Once the top-up screen's content is visible, the refused retest has had time to reach
        // the server, and the count must still be 1.
        AppHost.waitUntil(() -> topUp.findViewById(R.id.rlPayContent).getVisibility() == View.VISIBLE);
        assertEquals(1, charm.tests(me.key).size());

        me.candy = 25; // topped up: the balance comes back with the own account (10004)
        // refreshBalance asks for the account again. The quota reaching 25 shows the app holds the
        // new balance, and the paid retest then leaves 25 − 20 = 5.
        PhoneUtils.INSTANCE.refreshBalance();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getGiftChatQuota() == 25);
        retest.performClick();
        AppHost.popup().findViewById(R.id.llCandyPay).performClick();
        AppHost.waitUntil(() -> charm.tests(me.key).size() == 2);
        assertEquals(5, me.candy);
    }

    /** The score history link shows once a second test has its result of 3 or more; it lists the tests (10014). */
    @Test public void scoreHistoryListsTheTests() throws Exception {
        CharmActivity first = charmPageAfterTest();
        // With only the first test's result, the history link stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.tv_score_history).getVisibility());
        // VIP level 1 is set on the server before the second start. The wait needs two tests on
        // the server and AppConfig2's charm one above its earlier value, so the reply has been
        // applied.
        me.vipLevel = 1;
        int charmBefore = AppConfig2.INSTANCE.getCharm();
        ApiRequests.INSTANCE.startCharmTest(RuntimeEnvironment.getApplication(), null);
        AppHost.waitUntil(() -> charm.tests(me.key).size() == 2 && AppConfig2.INSTANCE.getCharm() == charmBefore + 1);
        ratedByThree();
        homeFrom(push(1));
        // The charm page reads the second test's result that home's account (10004) brings.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getState() == 2 && AppConfig2.INSTANCE.getSource() == 2);
        CharmActivity page = AppHost.skipTo(CharmActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_score_history).getVisibility());
        page.findViewById(R.id.tv_score_history).performClick();
        ScoreHistoryActivity history = AppHost.skipTo(ScoreHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_score);
        // One list item per test, two in all.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    /** B6 and its gate: push 7 opens who scored me high (10025); the over-24-h header leads a non-VIP to the VIP screen;
     *  a VIP gets the older ones in the list, with no header. */
    @Test public void whoScoredMeHighListsTodayAndGatesTheOlderOnes() throws Exception {
        // Anna's 5 is given now and Bea's 4 two days ago (2 × 86,400,000 ms = 48 h), which puts
        // Bea past the 24-hour line.
        charm.score(server.addUser("13800000002", "Anna", 1, "").key, me.key, 5, System.currentTimeMillis());
        charm.score(server.addUser("13800000003", "Bea", 1, "").key, me.key, 4, System.currentTimeMillis() - 2 * 86_400_000L);
        MainTabActivity home = homeFrom(push(7));
        RecyclerView list = home.findViewById(R.id.rv_read_user);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // Row 0 of a non-VIP's list is the header for the older ratings, and clicking it must open
        // the VIP screen.
        View header = list.getLayoutManager().findViewByPosition(0);
        TextView hint = header.findViewById(R.id.tv_hint);
        assertEquals("超过24小时的个小可爱", hint.getText().toString());
        header.performClick();
        AppHost.skipTo(VipPayActivity.class);
        me.vipLevel = 1;
        // A new home built from push 7 fetches again with the VIP level set. Its first row has no
        // tv_hint, so no header leads the list.
        RecyclerView vipList = homeFrom(push(7)).findViewById(R.id.rv_read_user);
        AppHost.waitUntil(() -> vipList.getAdapter().getItemCount() >= 2);
        assertNull(vipList.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_hint));
    }

    /** The high-score history (10010) deletes a chosen user (10011). */
    @Test public void highScoreHistoryDeletesAUser() throws Exception {
        BackendServer.User anna = server.addUser("13800000002", "Anna", 1, "");
        charm.score(anna.key, me.key, 5, System.currentTimeMillis());
        charm.score(server.addUser("13800000003", "Bea", 1, "").key, me.key, 4, System.currentTimeMillis() - 2 * 86_400_000L);
        HighScoreDetailsActivity details = Robolectric.buildActivity(HighScoreDetailsActivity.class,
                new Intent().putExtra("intent_history_type", 1)).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_user);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // tv_manage turns on choosing, the click selects row 0, and tv_delete sends the removal.
        // Anna being gone afterwards shows that row 0 held Anna, the newer entry.
        details.findViewById(R.id.tv_manage).performClick();
        list.getLayoutManager().findViewByPosition(0).performClick();
        details.findViewById(R.id.tv_delete).performClick();
        AppHost.waitUntil(() -> charm.highScoreKeys(me.key, 1).size() == 1);
        assertTrue(!charm.highScoreKeys(me.key, 1).contains(anna.key));
    }

    /** B6 from the app's start: the start-up props (13002) put the super show on the list; buying it takes candy (12006). */
    @Test public void superShowIsBoughtFromTheHighScorePage() throws Exception {
        me.candy = 100;
        // With privacy already accepted, the splash screen does not stop at the consent popup and
        // carries jumpAction 7 on to home.
        AppConfig2.INSTANCE.setPrivacyAccepted(true);
        AppConfig2.INSTANCE.setBuildType("release");
        Robolectric.buildActivity(com.solvano.heyfive.activity.SplashActivity.class,
                new Intent().putExtra("jumpAction", 7)).setup();
        MainTabActivity home = AppHost.skipTo(MainTabActivity.class);
        // A quota of 100 shows that home's account fetch has brought in the candy balance.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getGiftChatQuota() == 100);
        RecyclerView list = home.findViewById(R.id.rv_read_user);
        // No one has rated Me in this test, so the list's single row is the super show entry.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rlEquipmentRight).performClick();
        com.solvano.heyfive.activity.SuperShowActivity buy = AppHost.skipTo(com.solvano.heyfive.activity.SuperShowActivity.class);
        buy.findViewById(R.id.bt_buy).performClick();
        AppHost.waitUntil(buy::isFinishing);
        // The purchase took 100 − 80 = 20 candy.
        assertEquals(80, me.candy);
    }
}
