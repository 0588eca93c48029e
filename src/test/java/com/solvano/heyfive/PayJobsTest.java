/*
 * Drives the candy store, top-up, VIP centre, super show, bill list and invite screens under
 * Robolectric against a local BackendServer. Each test then checks both the server's own User
 * record and the app's cached view in AppConfig2. setUp starts a fresh server, signs in a
 * registered user and waits for the start-up settings. tearDown clears the static paid-answer
 * switches on PayTask and WXAPIFactory before stopping the server. Every paid flow follows one
 * path: clickItem binds and taps a tariff row, popupView finds the pay-way popup among the window
 * roots, and the payment class answers paid or unpaid by its switch.
 */
package com.solvano.heyfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.alipay.sdk.app.PayTask;
import com.solvano.heyfive.activity.BillListActivity;
import com.solvano.heyfive.activity.PayActivity;
import com.solvano.heyfive.activity.ShareActivity;
import com.solvano.heyfive.activity.StoreActivity;
import com.solvano.heyfive.activity.SuperShowActivity;
import com.solvano.heyfive.activity.VipCenterActivity;
import com.solvano.heyfive.activity.VipPayActivity;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.util.ApiRequests;
import com.solvano.heyfive.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;
import server.BackendServer.User;

/** Candy store, top-up, VIP, super show, bills, invite, each driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private BackendServer server;
    /**
     * The server's own record of the signed-in user: tests set fields on it before opening a
     * screen and read candy, bills, vipUntil and superShowUntil from it to see what the server
     * credited.
     */
    private User user;
    private Context app;

    @Before public void setUp() throws Exception {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Signed in as the sign-in screens leave it (10001, 10002), registered, with the start-up settings (13002).
        user = AppHost.signIn(server, "13800000014");
        // Set straight on the server's record, so every later request from the app sees a
        // registered user with a nickname and one photo.
        user.registered = true;
        user.profile.put("nickname", "Ann");
        user.photos.add("avatar/a.jpg");
        ApiRequests.INSTANCE.fetchStartupSettings(app, null);
        // The fetch answers asynchronously; waiting until the super show state reads 1 means every
        // test starts with the settings applied, which the store's super show button depends on.
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getSuperShowState() == 1);
    }

    @After public void tearDown() {
        // These switches are static and outlive the test, so a paid answer left on would make the
        // next test's unpaid attempts succeed.
        PayTask.setAnswerPaid(false);
        WXAPIFactory.setAnswerPaid(false);
        server.stop();
    }

    @Test public void dailyQuestionAnsweredGivesCandyOnce() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.getDataLoaded());
        // The left reward opens the daily question: the label shows the question's key and the
        // answer buttons become visible.
        store.findViewById(R.id.rlRewardLeft).performClick();
        TextView daily = store.findViewById(R.id.tvDaily);
        assertEquals(store.getData().item.key, daily.getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.btLeft).getVisibility());

        // Answering credits 5 candy; the wait covers both the cached balance and the label turning
        // to the received text, since the two update separately.
        store.findViewById(R.id.btRight).performClick();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getCandyCount() == 5
                && store.getString(R.string.string_id_received).equals(daily.getText().toString()));
        assertEquals(5, user.candy);
        assertEquals("每日问答", user.bills.get(0).title);

        // A fresh store reloads from the server; after the single answer the test expects its
        // count to be 2.
        StoreActivity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> again.getDataLoaded());
        assertEquals(2, again.getData().count);
    }

    @Test public void checkInOnADayWithoutQuestion() throws Exception {
        // With no question on the server, the same left reward becomes a plain check-in and pays
        // the same 5 candy on one tap, with no question screen.
        server.dailyQuestions.clear();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.getDataLoaded());
        TextView daily = store.findViewById(R.id.tvDaily);
        assertEquals(store.getString(R.string.string_id_daily_checkin), daily.getText().toString());

        store.findViewById(R.id.rlRewardLeft).performClick();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getCandyCount() == 5
                && store.getString(R.string.string_id_received).equals(daily.getText().toString()));
        assertEquals(5, user.candy);
    }

    @Test public void candyBoughtWithAlipayShowsInBalanceAndBills() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.getTariffList().size() == 3);
        // Switched on before the tap, so the first Alipay answer is already paid; the first of the
        // three tariffs credits 60.
        PayTask.setAnswerPaid(true);
        clickItem(store.findViewById(R.id.rv), 0);
        popupView(R.id.rlAliPay).performClick();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.getCandyCount() == 60);
        assertEquals(60, user.candy);

        // The candy row starts the bill list; Robolectric only records the intent, so the screen
        // is built by hand from it.
        store.findViewById(R.id.rlCandyLeft).performClick();
        Intent bills = shadowOf(store).getNextStartedActivity();
        BillListActivity list = Robolectric.buildActivity(BillListActivity.class, bills).setup().get();
        AppHost.waitUntil(() -> list.getBillList().size() == 1);
        // The single bill shows the credited amount with a plus sign and the top-up title.
        RecyclerView.ViewHolder row = bind(list.findViewById(R.id.rv), 0);
        assertEquals("+60", ((TextView) row.itemView.findViewById(R.id.tvBillNum)).getText().toString());
        assertEquals("充值60真心币", ((TextView) row.itemView.findViewById(R.id.tvBillTitle)).getText().toString());
    }

    @Test public void wechatPayCancelledThenACraftedPaidAnswerThenPaid() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.getTariffList().size() == 3);
        // The second tariff credits 300 once paid; with the WeChat switch off, this first attempt
        // comes back unpaid.
        clickItem(store.findViewById(R.id.rv), 1);
        popupView(R.id.rlWechatPay).performClick();
        WXPayEntryActivity cancelled = AppHost.next(WXPayEntryActivity.class);
        assertNotNull(cancelled.findViewById(R.id.ivArrow));
        assertFalse(cancelled.isFinishing());
        // The main looper is paused, so idleFor moves its clock 3 seconds and runs the delayed
        // finish; the asserts around it show the result screen closes by itself within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(cancelled.isFinishing());
        assertEquals(0, user.candy);
        // A crafted paid answer for that order, which WeChat did not pay: the server asks WeChat and credits nothing.
        Intent crafted = new Intent(cancelled.getIntent()).putExtra("_wxapi_baseresp_errcode", 0);
        WXPayEntryActivity forged = Robolectric.buildActivity(WXPayEntryActivity.class, crafted).setup().get();
        // The failure view appears, as after the cancel, and the balance stays 0, because the
        // credit follows the server's own check and not the errcode.
        AppHost.waitUntil(() -> forged.findViewById(R.id.ivArrow) != null);
        assertEquals(0, user.candy);

        WXAPIFactory.setAnswerPaid(true);
        clickItem(store.findViewById(R.id.rv), 1);
        popupView(R.id.rlWechatPay).performClick();
        WXPayEntryActivity paid = AppHost.next(WXPayEntryActivity.class);
        AppHost.waitUntil(paid::isFinishing);
        assertEquals(300, user.candy);
        // The same result again: that order is paid already, so the check answers unpaid and credits nothing.
        WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class, paid.getIntent()).setup().get();
        AppHost.waitUntil(() -> again.findViewById(R.id.ivArrow) != null);
        assertEquals(300, user.candy);
    }

    @Test public void superShowBoughtWithCandy() throws Exception {
        // 100 candy covers the second super show item; after buying, 40 is left, so that item
        // costs 60.
        user.candy = 100;
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.findViewById(R.id.superShowButtonItem).getVisibility() == View.VISIBLE
                && AppConfig2.INSTANCE.getCandyCount() == 100);
        store.findViewById(R.id.rlEquipmentRight).performClick();
        SuperShowActivity show = Robolectric.buildActivity(SuperShowActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        show.findViewById(R.id.rl_super_show_item2).performClick();
        show.findViewById(R.id.bt_buy).performClick();
        AppHost.waitUntil(show::isFinishing);
        assertEquals(40, user.candy);
        // superShowUntil is in milliseconds, unlike vipUntil, which is in seconds; the purchase
        // must reach more than an hour past now.
        assertTrue(user.superShowUntil > System.currentTimeMillis() + 3600_000L);
    }

    @Test public void shortOfCandyOpensTopUpWhoseBalanceChangesOnlyWhenPaid() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AppHost.waitUntil(() -> store.findViewById(R.id.superShowButtonItem).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.rlEquipmentRight).performClick();
        SuperShowActivity show = Robolectric.buildActivity(SuperShowActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        // The user has 0 candy, so buying does not charge: the screen starts PayActivity instead
        // and the super show stays unset.
        show.findViewById(R.id.bt_buy).performClick();
        Intent topUp = shadowOf(show).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals(0, user.superShowUntil);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, topUp).setup().get();
        AppHost.waitUntil(() -> pay.getPriceList().size() == 3);
        clickItem(pay.findViewById(R.id.rv), 0);
        popupView(R.id.rlAliPay).performClick();
        // The unpaid Alipay answer shows the failure view; the top-up screen stays open and
        // neither balance nor bills change.
        AppHost.waitUntil(() -> pay.findViewById(R.id.ivArrow) != null);
        assertFalse(pay.isFinishing());
        assertEquals(0, user.candy);
        assertTrue(user.bills.isEmpty());

        PayTask.setAnswerPaid(true);
        clickItem(pay.findViewById(R.id.rv), 0);
        popupView(R.id.rlAliPay).performClick();
        // Only the paid answer both closes the top-up screen and brings the cached balance to 60.
        AppHost.waitUntil(() -> pay.isFinishing() && AppConfig2.INSTANCE.getCandyCount() == 60);
    }

    @Test public void vipBoughtFromVipCentreAfterAnUnpaidTry() throws Exception {
        VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.llPay).getVisibility());
        centre.findViewById(R.id.btPay).performClick();
        // The centre starts the pay screen for a result; the controller is kept so the screen can
        // be destroyed at the end.
        ActivityController<VipPayActivity> controller = Robolectric.buildActivity(VipPayActivity.class,
                shadowOf(centre).getNextStartedActivityForResult().intent).setup();
        VipPayActivity vip = controller.get();
        // The pay content shows once the VIP plans have loaded; tapping before that would find
        // nothing to pay for.
        AppHost.waitUntil(() -> vip.findViewById(R.id.rlPayContent).getVisibility() == View.VISIBLE);

        vip.findViewById(R.id.llGotoPay).performClick();
        popupView(R.id.rlAliPay).performClick();
        AppHost.waitUntil(() -> vip.findViewById(R.id.ivArrow) != null);
        assertFalse(AppConfig2.INSTANCE.isVip());
        assertEquals(0, user.vipUntil);

        PayTask.setAnswerPaid(true);
        vip.findViewById(R.id.llGotoPay).performClick();
        popupView(R.id.rlAliPay).performClick();
        AppHost.waitUntil(() -> AppConfig2.INSTANCE.isVip());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.pay_suc_popup_layout).getVisibility());
        // vipUntil is in seconds; integer division rounds down, so a 90-day term checked a few
        // seconds after purchase gives (90 × 86400 − 5) / 86400 = 89, hence the 89-to-90 range.
        long days = (user.vipUntil - System.currentTimeMillis() / 1000) / 86400;
        assertTrue("VIP days " + days, days >= 89 && days <= 90);
        // Confirming the success popup returns RESULT_OK to the centre and closes the pay screen.
        vip.findViewById(R.id.btPaySucOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertTrue(vip.isFinishing());
        controller.destroy();
    }

    @Test public void vipCentreShowsExpiryAndRemainingRights() throws Exception {
        // A VIP with 10 days left, in seconds; the expiry label formats that instant with the
        // default time zone, as the date built below does.
        user.vipUntil = System.currentTimeMillis() / 1000 + 10 * 86400;
        VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        AppHost.waitUntil(() -> centre.findViewById(R.id.rlVip).getVisibility() == View.VISIBLE);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(user.vipUntil * 1000);
        assertEquals(centre.getString(R.string.string_id_vip_expired_at, date),
                ((TextView) centre.findViewById(R.id.tvExpire)).getText().toString());
        // A current VIP gets no pay area, and the first right row shows 3 remaining uses.
        assertEquals(View.GONE, centre.findViewById(R.id.llPay).getVisibility());
        assertEquals(centre.getString(R.string.string_id_remain_time, 3), remain(centre, R.id.rlRight1));
        // Charm tests: the new user's free one and the VIP's one of the day.
        assertEquals(centre.getString(R.string.string_id_remain_time, 2), remain(centre, R.id.rlRight2));
    }

    @Test public void inviteCodeShownCopiedAndShared() throws Exception {
        // Loads the invite code into AppConfig2 first, since the share screen reads it from there.
        ApiRequests.INSTANCE.fetchUserKeyInfo(app, user.key, null);
        AppHost.waitUntil(() -> !AppConfig2.INSTANCE.getInviteCode().isEmpty());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        store.findViewById(R.id.rlRewardRight).performClick();
        // Storage permissions are granted before the share screen is built, because that screen
        // writes the image it shares.
        shadowOf((android.app.Application) app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        TextView code = share.findViewById(R.id.tvMyInviteCode);
        // The shown code is the key's first six characters in upper case, so a key starting
        // "abc123" shows "ABC123".
        assertEquals(user.key.substring(0, 6).toUpperCase(), code.getText().toString());
        // A long press copies the code to the system clipboard.
        code.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first WeChat tap only prepares the share file; the second, once the file exists,
        // shares that image path through ShareSDK and closes the screen.
        share.findViewById(R.id.iv_share_wechat).performClick();
        AppHost.waitUntil(() -> share.getShareFile().exists());
        share.findViewById(R.id.iv_share_wechat).performClick();
        assertEquals(share.getShareFile().getPath(), ShareSDK.getPlatform(Wechat.NAME).getLastShare().getImagePath());
        assertTrue(share.isFinishing());
    }

    /**
     * Reads the remaining-count label inside one row of the VIP centre's rights.
     */
    private static String remain(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.tvRemain)).getText().toString();
    }

    /**
     * Creates and binds a fresh holder straight from the adapter, without waiting for the
     * RecyclerView to lay out rows; the holder is never attached to the list.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * The tap reaches whatever click listener the adapter set on the row while binding.
     */
    private static void clickItem(RecyclerView list, int position) {
        bind(list, position).itemView.performClick();
    }

    /** A view of the popup window (the pay-way choice) shown over the screen. */
    private static View popupView(int id) throws InterruptedException {
        // The pay-way popup is its own window root, not part of the activity's view tree, so
        // activity.findViewById cannot find it.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Waits until some root holds the id; the lambda can only answer yes or no, so the roots
        // are searched again to return the view.
        AppHost.waitUntil(() -> {
            for (String name : windows.getViewRootNames()) if (windows.getRootView(name).findViewById(id) != null) return true;
            return false;
        });
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) return view;
        }
        // Reached only if the popup closed between the wait and the second search.
        throw new AssertionError("no popup shows view " + id);
    }
}
