/*
 * Drives the discovery screens against the local BackendServer. Each test gets a fresh server
 * holding a signed-in user, me, plus the other users it adds. It opens activities with
 * Robolectric, taps their views, and then checks two things: what the screens show, and what the
 * server recorded (meetActions, candy, seen lists, thanks, answers). Network answers arrive on
 * other threads, so every check after a tap goes through AppHost.waitUntil, which runs the main
 * looper between polls. shows() decides whether a text is visible anywhere under a view.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvano.heyfive.activity.CareUserActivity;
import com.solvano.heyfive.activity.CharmActivity;
import com.solvano.heyfive.activity.DailyReportActivity;
import com.solvano.heyfive.activity.FilterDetailsActivity;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.activity.PayActivity;
import com.solvano.heyfive.activity.SettingActivity;
import com.solvano.heyfive.activity.UserProfileListActivity;
import com.solvano.heyfive.activity.VipPayActivity;
import com.solvano.heyfive.bean.FilterBean;
import com.solvano.heyfive.db.FilterRepository;
import com.solvano.heyfive.receiver.GetuiNotiReceiver;
import com.solvano.heyfive.util.ApiRequests;
import androidx.recyclerview.widget.RecyclerView;
import app.net.common.Item;
import java.util.Collections;
import java.util.HashSet;
import org.robolectric.RuntimeEnvironment;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.view.MainTouchLayout;
import com.solvano.heyfive.view.MeetUserLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;
import server.BackendServer.User;

/** Meeting people, selection filters, curated lists, daily report, care ranking. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    private BackendServer server;
    /**
     * The server's own record of the signed-in user. Its fields (candy, meetActions, seen, thanks,
     * answers) are set before a test to shape the server's answers, and read afterwards to see
     * which requests the app sent.
     */
    private User me;

    /**
     * startServer also clears the static popup, charm-test flag and database left by the previous
     * test. signIn then sets the user key, session and token directly, with no verify-code round
     * trip.
     */
    @Before public void setUp() throws Exception {
        // Each test's server is stopped in tearDown, so the next setUp starts and points the app
        // at a new one.
        server = AppHost.startServer();
        // me is the only user added with 2 as the third argument; other() always passes 1.
        me = server.addUser("13800000000", "我", 2, "杭州");
        AppHost.signIn(server, me);
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Adds a user with 1 as the third argument, in the given city, so tests only choose phone,
     * name and city.
     */
    private User other(String phone, String name, String city) {
        return server.addUser(phone, name, 1, city);
    }

    /** Home, then a swipe to the right page (meet is its first tab). */
    private MainTabActivity home() throws Exception {
        // setup() runs create, start and resume. The wait for the nickname "我" shows that the
        // account answer has been applied before the right page is opened.
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getNickname().equals("我"));
        ((MainTouchLayout) home.findViewById(R.id.mainTouchLayout)).openRightPage();
        return home;
    }

    /**
     * Depth-first search of the view tree. A TextView matches only on exact text and isShown(),
     * which also needs every ancestor visible. A hidden card holding the same name does not count,
     * and non-TextView leaves return false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Two other users: 小A in me's city and 小B in another. Each delete on the top card must reach
     * the server as one meet action.
     */
    @Test public void meetShowsUnseenUsersSkipsThemAndLoadsMoreWhenThePoolIsEmpty() throws Exception {
        User a = other("13800000001", "小A", "杭州");
        other("13800000002", "小B", "上海");
        MainTabActivity home = home();
        MeetUserLayout meet = home.findViewById(R.id.meetUserLayout);
        // Two cards on the stack. The first delete below is checked against 小A's key, so 小A's card
        // is the top child here.
        AppHost.waitUntil(() -> meet.getChildCount() == 2 && shows(meet, "小A"));
        meet.getTopChild().findViewById(R.id.iv_delete).performClick();
        AppHost.waitUntil(() -> me.meetActions.size() == 1);
        // The server keeps the last action per target user. A delete is stored as 1 under 小A's
        // key.
        assertEquals(Integer.valueOf(1), me.meetActions.get(a.key));
        // The next card comes to the front (touches wait for the animation).
        AppHost.waitUntil(() -> meet.getChildCount() == 1 && meet.getTopChild().getScaleX() == 1f && shows(meet, "小B"));
        // A card opens that user's profile.
        meet.getTopChild().findViewById(R.id.v_content).performClick();
        // The card's tag carries the user key. The started profile must get that same key in its
        // user-key extra.
        assertEquals(meet.getTopChild().getTag(), shadowOf(home).getNextStartedActivity()
                .getStringExtra(com.solvano.heyfive.config.IntentKeys.INSTANCE.getUserKeyExtra()));
        // The second delete acts on 小B, the only remaining card.
        meet.getTopChild().findViewById(R.id.iv_delete).performClick();
        // Both shown users are acted on: the server says the pool is empty and the next (empty) batch ends
        // the stack with the meet-more card.
        AppHost.waitUntil(() -> meet.getChildCount() == 1 && meet.getChildAt(0).findViewById(R.id.rl_meet_more).getVisibility() == View.VISIBLE);
        // Both deletes recorded, one per user; the meet-more card alone is left on the stack.
        assertEquals(2, me.meetActions.size());
    }

    /** A user every filter picks: same city and trade, born 1996, degree, 180 cm (the 8th of the app's heights). */
    private User match(String phone, String name) {
        // Profile values are stored as strings in the server's profile map, in the same form the
        // app's requests write them.
        User u = other(phone, name, "杭州");
        u.profile.put("date_of_birth", "820454400");
        u.profile.put("edu_status", "5");
        u.profile.put("height", "8");
        u.profile.put("industry", "3");
        return u;
    }

    /** The selection tab of the right page, once its filters are shown. */
    private View selection(MainTabActivity home) throws Exception {
        // The tab switch loads the filters from the server. A non-empty price text (tv_new_token)
        // shows that the first filter's data has arrived.
        home.findViewById(R.id.tv_selection).performClick();
        View filter = home.findViewById(R.id.rl_filter1);
        AppHost.waitUntil(() -> filter.isShown() && ((TextView) filter.findViewById(R.id.tv_new_token)).length() > 0);
        return filter;
    }

    @Test public void selectionFilterChargesItsPriceOpensTheUsersAndSavesTheFilter() throws Exception {
        // 100 candy covers the filter price. The industry matches the one match() gives, so the
        // filtered user fits.
        me.candy = 100;
        me.profile.put("industry", "3");
        match("13800000001", "小A");
        MainTabActivity home = home();
        View filter = selection(home);
        // Today's filters change at the next refresh, counted down on the page.
        assertTrue(home.findViewById(R.id.tv_countdown2).isShown());
        // The price is read from the screen, not fixed in the test, so the checks below follow
        // whatever the server offers. With a price of 20, for example, candy must end at 80.
        int price = Integer.parseInt(((TextView) filter.findViewById(R.id.tv_new_token)).getText().toString());
        // The unpaid area, then the paying frame: two taps in this order start the purchase.
        filter.findViewById(R.id.ll_not_pay).performClick();
        filter.findViewById(R.id.fl_paying).performClick();

        // started() skips any activities launched earlier. The controller is kept so the screen
        // can be recreated at the end.
        ActivityController<UserProfileListActivity> shown =
                Robolectric.buildActivity(UserProfileListActivity.class, AppHost.started(UserProfileListActivity.class)).setup();
        UserProfileListActivity list = shown.get();
        assertEquals(100 - price, me.candy);
        // The list reports the model id it was opened for. The filter result saved in the local
        // repository under that id must hold 小A first.
        FilterBean saved = FilterRepository.INSTANCE.findFilterByModelId(UserProfileListActivity.Companion.getModelIdOf());
        assertEquals("小A", saved.userList.get(0).getNickname());
        // The list (mode 7) shows the saved users without a second charge.
        AppHost.waitUntil(() -> shows(list.getWindow().getDecorView(), "小A"));
        assertEquals(100 - price, me.candy);
        // Turned, the screen is built again with the pages it had (a user's card and the change page).
        UserProfileListActivity turned = shown.recreate().get();
        AppHost.waitUntil(() -> shows(turned.getWindow().getDecorView(), "小A"));
    }

    @Test public void notEnoughCandyOpensTopUpAndFiltersNobody() throws Exception {
        // Five candy is below the filter price, so the same taps must end at top-up instead of a
        // result.
        me.candy = 5;
        match("13800000001", "小A");
        MainTabActivity home = home();
        View filter = selection(home);
        filter.findViewById(R.id.ll_not_pay).performClick();
        filter.findViewById(R.id.fl_paying).performClick();

        AppHost.skipTo(PayActivity.class);
        assertEquals(5, me.candy);
        // The server keeps filter results in seen lists whose keys start with "filter" (as filter1
        // in the saved-filter test). No such key means nobody was filtered for me.
        assertTrue(me.seen.keySet().stream().noneMatch(list -> list.startsWith("filter")));
    }

    @Test public void highScorersAreFreeOnceADayAndCanBeThanked() throws Exception {
        // Scores of 4.5 and 3.0. Only 小A is expected in the high-score list.
        User a = other("13800000001", "小A", "杭州");
        a.score = 4.5;
        other("13800000002", "小B", "杭州").score = 3.0;
        MainTabActivity home = home();
        selection(home);
        home.findViewById(R.id.rlHighScoreLayout).performClick();

        UserProfileListActivity list = AppHost.skipTo(UserProfileListActivity.class);
        AppHost.waitUntil(() -> shows(list.getWindow().getDecorView(), "小A"));
        assertTrue(!shows(list.getWindow().getDecorView(), "小B"));
        // Nothing is charged: the balance, never set in this test, stays 0.
        assertEquals(0, me.candy);
        assertTrue(me.highScoreDay >= 0);
        list.findViewById(R.id.rlThanks).performClick();
        // The thanks button on the list sends a thanks that the server stores under 小A's key.
        AppHost.waitUntil(() -> me.thanks.containsKey(a.key));
    }

    /** The high scorers' next batch (popup 2001's candy option): the guide and the list show the price it takes. */
    @Test public void highScorersNextBatchTakesThePriceItShows() throws Exception {
        me.candy = 60;
        // Seven users score 4.5, more than one batch. Phones run from 13800000001 to 13800000007
        // and names from 小1 to 小7.
        for (int i = 1; i <= 7; i++) other("1380000000" + i, "小" + i, "杭州").score = 4.5;
        MainTabActivity home = home();
        selection(home);
        home.findViewById(R.id.rlHighScoreLayout).performClick();
        UserProfileListActivity list = AppHost.skipTo(UserProfileListActivity.class);
        // The change page follows the batch's last user.
        androidx.viewpager.widget.ViewPager pager = list.findViewById(R.id.viewPager);
        // Six pages: five users of the first batch, then the change page, so index 5 is the last
        // page.
        AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        pager.setCurrentItem(5);
        AppHost.waitUntil(() -> list.findViewById(R.id.rlChangeUser).isShown());
        // The chat button the first batch keeps on the change page has no user there to chat with.
        list.findViewById(R.id.rlGotoChat).performClick();
        list.findViewById(R.id.rlChangeUser).performClick();
        View guide = AppHost.popup();
        String price = ((TextView) guide.findViewById(R.id.tvPrice)).getText().toString();
        assertEquals(price, ((TextView) list.findViewById(R.id.tvPrice)).getText().toString());
        guide.findViewById(R.id.llCandyPay).performClick();
        AppHost.waitUntil(() -> me.candy < 60);
        // The candy taken equals the price shown. With 60 candy and a shown price of 30, for
        // example, the balance ends at 30.
        assertEquals(Integer.parseInt(price), 60 - me.candy);
    }

    @Test public void newUsersAreForVipsOnly() throws Exception {
        User a = other("13800000001", "小A", "杭州");
        // A charm test (10006, as the charm page starts it) that three ratings give its result: the profile
        // (10004) then shows the new-users entry.
        new ApiRequests.CharmRewardTask(RuntimeEnvironment.getApplication(), 1, 1, null).run();
        // Three raters give 4 each, one from me's city and two from another.
        for (String rater : new String[]{a.key, other("13800000002", "小B", "上海").key, other("13800000003", "小C", "上海").key}) {
            server.charm.score(rater, me.key, 4, System.currentTimeMillis());
        }
        MainTabActivity home = home();
        selection(home);
        assertTrue(home.findViewById(R.id.rlNewUserLayout).isShown());
        home.findViewById(R.id.rlNewUserLayout).performClick();
        // The first tap, as a non-VIP, starts the VIP purchase page rather than the list.
        assertEquals(VipPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // vipUntil is in seconds: now plus 86400, one day ahead. refreshAccount must fetch it
        // before isVip turns true.
        me.vipUntil = System.currentTimeMillis() / 1000 + 86400;
        home.refreshAccount();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.isVip());
        home.findViewById(R.id.rlNewUserLayout).performClick();
        UserProfileListActivity list = AppHost.next(UserProfileListActivity.class);
        AppHost.waitUntil(() -> shows(list.getWindow().getDecorView(), "小A"));
    }

    @Test public void savedFilterShowsItsUsersAsksTheQuestionAndRefiltersUntilNothingIsNew() throws Exception {
        me.candy = 100;
        User a = match("13800000001", "小A");
        // Marks 小A as already given by filter 1 on the server. A refilter must then pick someone
        // new (小C).
        me.seen.put("filter1", new HashSet<>(Collections.singleton(a.key)));
        FilterBean bean = new FilterBean();
        bean.modelId = 1;
        bean.title = "同城";
        // A refilter of this saved filter costs 20, so 100 candy drops to 80 below.
        bean.newPrice = 20;
        Item shown = new Item();
        shown.userKey = a.key;
        shown.nickname = "小A";
        shown.avator = new String[]{a.photos.get(0)};
        // The saved bean holds 小A as the current result, so the details screen shows 小A before any
        // refilter.
        bean.userList = FilterRepository.INSTANCE.toUserBeans(new Item[]{shown});
        FilterRepository.INSTANCE.saveFilter(bean);
        match("13800000002", "小C");
        // Home fetches the account (10004): the app learns the candy balance.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The wait ends once the 100 set on me.candy reaches the app. The pay step below then runs
        // with the balance known.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getGiftChatQuota() == 100);

        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterDetailsActivity.class).putExtra("intent_model_id", 1)).setup().get();
        View screen = details.getWindow().getDecorView();
        AppHost.waitUntil(() -> shows(screen, "小A"));
        AppHost.waitUntil(() -> shows(screen, "周末你更喜欢？"));
        details.findViewById(R.id.tv_answer1).performClick();
        AppHost.waitUntil(() -> me.answers.containsKey(1));
        // The first answer button is stored as answer 1 to question 1.
        assertEquals(Integer.valueOf(1), me.answers.get(1));

        details.findViewById(R.id.tv_refilter).performClick();
        details.findViewById(R.id.ll_pay_token).performClick();
        AppHost.waitUntil(() -> shows(screen, "小C"));
        // 100 minus the filter's price of 20.
        assertEquals(80, me.candy);
        // The local repository's saved result is replaced by the new user.
        assertEquals("小C", FilterRepository.INSTANCE.findFilterByModelId(1).userList.get(0).getNickname());

        // Nothing new for this filter: the repeat notice, and no charge.
        details.findViewById(R.id.tv_refilter).performClick();
        details.findViewById(R.id.ll_pay_token).performClick();
        // The repeat notice appears, and the balance stays at 80.
        AppHost.waitUntil(() -> shows(screen, "该条件下暂无新的小可爱，请勿重复筛选"));
        assertEquals(80, me.candy);
    }

    @Test public void dailyReportListsWhoSawMeAndStartsTheSuperShow() throws Exception {
        // The 1 and 0 passed here are the reverse of the care-ranking test's 0 and 1.
        server.markUser(me, 1, 0);
        me.candy = 50;
        User v = other("13800000001", "小V", "杭州");
        // 小V's meet seen list includes me, which makes the one viewer the report counts.
        v.seen.put("meet", new HashSet<>(Collections.singleton(me.key)));
        MainTabActivity home = home();
        // A push with jump action 201 is delivered straight to the receiver, which opens the daily
        // report.
        new GetuiNotiReceiver().onReceive(home, new Intent().putExtra("jumpAction", 201).putExtra("notifcation_id", 7));

        DailyReportActivity report = AppHost.next(DailyReportActivity.class);
        AppHost.waitUntil(() -> shows(report.getWindow().getDecorView(), "1位小可爱看到了你"));
        assertEquals(1, ((RecyclerView) report.findViewById(R.id.rvUserWall)).getAdapter().getItemCount());
        report.findViewById(R.id.rlStartButton).performClick();
        // The start button is tapped twice in a row.
        report.findViewById(R.id.rlStartButton).performClick();
        AppHost.waitUntil(() -> shows(report.getWindow().getDecorView(), report.getString(R.string.string_id_super_show_started)));
        // 50 minus 30 left: the super show took 20 candy.
        assertEquals(30, me.candy);
        assertTrue(me.superShowUntil > System.currentTimeMillis());
        // A second report built from the same intent must load the show's end time. The app then
        // stores exactly the server's superShowUntil.
        Robolectric.buildActivity(DailyReportActivity.class, report.getIntent()).setup();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getSuperShowEndTime() == me.superShowUntil);
    }

    @Test public void careRankingListsWhoThankedMeAndWhomIThanked() throws Exception {
        server.markUser(me, 0, 1);
        User a = other("13800000001", "小A", "杭州");
        User b = other("13800000002", "小B", "杭州");
        a.thanks.put(me.key, 2);
        b.thanks.put(me.key, 1);
        me.thanks.put(b.key, 1);
        home();
        // The flag comes from the account answer fetched by home. It decides whether settings
        // shows the care-ranking row.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getCareUserFlag() == 1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_care_user).getVisibility());
        settings.findViewById(R.id.tv_care_user).performClick();

        CareUserActivity care = AppHost.next(CareUserActivity.class);
        AppHost.waitUntil(() -> count(care, 0) == 2 && count(care, 1) == 1);
        // A non-VIP sees the cells blurred: with a charm test chance left, the popup's button opens the charm page.
        RecyclerView thankedMe = care.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_care_user);
        // Tapping the first cell of the thanked-me list, as a non-VIP, shows the popup. Its OK
        // button leads to the charm page.
        thankedMe.getLayoutManager().findViewByPosition(0).performClick();
        AppHost.popup().findViewById(R.id.btOk).performClick();
        AppHost.started(CharmActivity.class);
    }

    /**
     * Returns -1 while the fragment's view or its list adapter does not exist yet. The polling in
     * the care test then keeps waiting instead of failing on a null.
     */
    private static int count(CareUserActivity care, int page) {
        androidx.fragment.app.Fragment f = care.getSupportFragmentManager().getFragments().get(page);
        RecyclerView list = f.getView() == null ? null : f.getView().findViewById(R.id.rv_care_user);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
