/*
 * Drives the app's social screens under Robolectric against an in-process BackendServer and
 * LocalIMServer, covering profile, chat start and unlock, messaging, menus, reports, the black
 * list, the conversation list and notifications. setUp resets the IM server, starts the backend
 * and adds two users in the same city. Each test then sets server-side user fields, signs in,
 * opens activities through open, openProfile or follow, clicks views and uses waitUntil to wait
 * for asynchronous answers. Results are checked both on the server (server.social, server.charm,
 * user fields) and in the local ConversationRepository. Every controller opened is recorded so
 * tearDown can destroy it before the server stops.
 */
package com.solvano.heyfive;

import static com.solvano.heyfive.AppHost.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.LocalIMServer;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.solvano.heyfive.activity.BlackListActivity;
import com.solvano.heyfive.activity.ChatActivity;
import com.solvano.heyfive.activity.MainTabActivity;
import com.solvano.heyfive.activity.PayActivity;
import com.solvano.heyfive.activity.ReportDetailsActivity;
import com.solvano.heyfive.activity.ReportListActivity;
import com.solvano.heyfive.activity.SettingPrivacyActivity;
import com.solvano.heyfive.activity.UserProfileActivity;
import com.solvano.heyfive.activity.VipPayActivity;
import com.solvano.heyfive.config.AppConfig2;
import com.solvano.heyfive.db.ConversationRepository;
import com.solvano.heyfive.receiver.GetuiNotiReceiver;
import com.solvano.heyfive.util.ApiRequests;
import com.solvano.heyfive.util.KeyboardStateListener;
import com.solvano.heyfive.util.PhoneUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.BackendServer;
import server.BackendServer.User;
import server.SocialCommands;
import server.SocialCommands.Chat;

/**
 * Activities, the main looper, toasts, notifications, the vibrator and the activity manager are
 * Robolectric shadows, so tests read them through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Started in setUp and stopped in tearDown; tests change its User objects directly (quota,
     * candy, VIP level) to set each case up before the app asks the server.
     */
    private BackendServer server;
    private User me;
    private User other;
    /**
     * Every controller built by open, in the order the screens were opened; tearDown walks it
     * backwards so later screens go before the ones that launched them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The IM server is reset before the backend starts so conversations and messages from an
     * earlier test can't show up; addUser takes a key, a name, a number passed as given and a
     * city.
     */
    @Before public void setUp() throws Exception {
        LocalIMServer.reset();
        server = AppHost.startServer();
        me = server.addUser("13800000001", "小明", 2, "杭州");
        other = server.addUser("13800000002", "小红", 1, "杭州");
    }

    /**
     * Activities are paused, stopped and destroyed newest first and before server.stop, then the
     * IM server is cleared for the next test.
     */
    @After public void tearDown() throws Exception {
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop();
        LocalIMServer.reset();
    }

    @Test public void profileShowsTheUserOwnProfileTheEditIconAndAnUnknownUserCloses() throws Exception {
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        // The expected city text ends in a space, so the assertion pins the exact text the screen
        // builds.
        assertEquals("杭州 ", text(profile, R.id.tvCity));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.gotoChat).getVisibility());

        // A profile opened with the signed-in user's own key hides the chat button but shows the
        // orientation row, once the asynchronous load has filled in the name.
        UserProfileActivity own = openProfile(me.key, 0);
        waitUntil(() -> "小明".equals(text(own, R.id.tvName)));
        assertEquals(View.GONE, own.findViewById(R.id.gotoChat).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.tvOrientation).getVisibility());

        // No user has the key "nobody"; the wait needs both the finish and the toast, since either
        // can be seen before the other.
        UserProfileActivity unknown = openProfile("nobody", 0);
        waitUntil(() -> unknown.isFinishing() && "用户不存在".equals(toast()));
    }

    @Test public void freeQuotaStartsAChatInTheImServiceAndThenTheChatReopens() throws Exception {
        me.chatQuota = 1;
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.rlGotoChat).performClick();
        ChatActivity chat = follow(ChatActivity.class);

        // The server's record of the new chat: stage 0 means it opened without unlocking, and the
        // quota of 1 has dropped to 0.
        Chat stored = server.social.chat(me.key, other.key);
        assertEquals(0, stored.stage);
        assertEquals("你们都在杭州", stored.similarity);
        assertEquals(0, me.chatQuota);
        assertEquals(stored.id, chat.conversationBean.getConversationId());
        assertEquals("小红", text(chat, R.id.tv_user_name));
        // The profile finishes itself once it has launched the chat.
        assertTrue(profile.isFinishing());

        // With the quota now at 0, a second click still reaches the same conversation id and adds
        // no chat, so an existing chat doesn't spend quota.
        UserProfileActivity again = openProfile(other.key, 0);
        again.findViewById(R.id.rlGotoChat).performClick();
        assertEquals(stored.id, follow(ChatActivity.class).conversationBean.getConversationId());
        assertEquals(1, server.social.chats.size());
    }

    /** A chat from a profile spends the quota the app then hears of: the next profile's chat shows its price first. */
    @Test public void aProfileChatSpendsTheQuotaAndTheNextChatShowsThePriceItTakes() throws Exception {
        // VIP, with today's VIP chats used up, so only chatQuota (1) and candy (100) are left to
        // pay for chats.
        me.vipLevel = 1;
        me.chatDay = (int) java.time.LocalDate.now().toEpochDay(); // today's 100 VIP chats used up
        me.chatQuota = 1;
        me.candy = 100;
        User third = server.addUser("13800000003", "小兰", 1, "杭州");
        signIn(me);
        otherProfile(0).findViewById(R.id.rlGotoChat).performClick();
        follow(ChatActivity.class);
        assertEquals(0, me.chatQuota);

        UserProfileActivity next = openProfile(third.key, 0);
        // Waits for the name and for the app's own quota to read 0; without the second condition
        // the click could still use the stale quota of 1 and skip the price.
        waitUntil(() -> "小兰".equals(text(next, R.id.tvName)) && AppConfig2.INSTANCE.getChatQuota() == 0);
        next.findViewById(R.id.rlGotoChat).performClick();
        // The first click only shows the price in tvMain and starts nothing, which the null server
        // chat confirms.
        assertTrue(next.findViewById(R.id.tvMain).isShown());
        assertNull(server.social.chat(me.key, third.key));
        next.findViewById(R.id.rlGotoChat).performClick();
        follow(ChatActivity.class);
        // The second click pays: the price shown must equal the candy spent, e.g. a shown 30 needs
        // candy to end at 70.
        assertEquals(Integer.parseInt(text(next, R.id.tvMain)), 100 - me.candy);
    }

    @Test public void withoutQuotaANonVipIsOfferedVipAndAVipWithoutCandyIsSentToTopUp() throws Exception {
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.rlGotoChat).performClick(); // verified: straight to the VIP screen
        // A non-VIP with no quota gets no price step; the first click starts the VIP screen.
        assertEquals(VipPayActivity.class.getName(), nextStarted().getComponent().getClassName());

        me.vipLevel = 1;
        me.chatDay = (int) java.time.LocalDate.now().toEpochDay(); // today's 100 VIP chats used up
        // Signing in again makes the app take up the VIP level and chat day just set on the server
        // user.
        signIn(me);
        UserProfileActivity vip = otherProfile(0);
        vip.findViewById(R.id.rlGotoChat).performClick();
        // First click shows the price, second asks to pay; with too little candy the app starts
        // the top-up screen and no chat is stored.
        vip.findViewById(R.id.rlGotoChat).performClick();
        // Waits until the app has started the top-up screen; unlike follow, it doesn't open it.
        AppHost.started(PayActivity.class);
        assertNull(server.social.chat(me.key, other.key));
    }

    @Test public void chatSendsTextAndImageWithTheSimilarityAndReceivesTheOtherUsersMessagesAndAnswers() throws Exception {
        ChatActivity chat = startChat();
        Chat stored = server.social.chat(me.key, other.key);
        ((TextView) chat.findViewById(R.id.et_chat)).setText("你好");
        chat.findViewById(R.id.tv_send).performClick();
        // The server marks the chat greeted once the first send goes through.
        waitUntil(() -> stored.greeted);
        // The first stored message is a typed one with attribute type 3 sent ahead of the user's
        // text, which comes second.
        List<AVIMMessage> sent = LocalIMServer.messages(stored.id);
        assertEquals(3, ((AVIMTextMessage) sent.get(0)).getAttrs().get("type"));
        assertEquals("你好", ((AVIMTextMessage) sent.get(1)).getText());

        // A plain text without attributes shows as a text bubble.
        AVIMTextMessage plain = new AVIMTextMessage();
        plain.setText("在吗");
        sendAs(other, stored.id, plain);
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // The adapter reaching 2 marks the incoming text's arrival; layout is then forced because
        // the RecyclerView creates its child views only during layout, and find searches those.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertTrue(find(list, "在吗").isShown());

        // A type 1 message with questionID 2 and two answers shows as a question card whose
        // answers can be clicked.
        AVIMTextMessage question = new AVIMTextMessage();
        question.setText("旅行你更喜欢？");
        question.setAttrs(new HashMap<>());
        question.getAttrs().put("type", 1);
        question.getAttrs().put("questionID", 2);
        question.getAttrs().put("questionTitle", "旅行你更喜欢？");
        question.getAttrs().put("answerOne", "山");
        question.getAttrs().put("answerTwo", "海");
        sendAs(other, stored.id, question);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        find(list, "海").performClick();
        // Answers are stored under "userKey:questionID"; clicking the second answer stores 2, and
        // its text is then sent as the last message.
        waitUntil(() -> Integer.valueOf(2).equals(server.social.answers.get(me.key + ":2")));
        assertEquals("海", ((AVIMTextMessage) last(stored.id)).getText());

        // The photo button starts a picker; the test returns a one-path result_photos list for the
        // intent it started, and the chat then sends an image message.
        chat.findViewById(R.id.iv_photo).performClick();
        java.io.File photo = java.io.File.createTempFile("chat", ".jpg");
        Intent picked = new Intent().putStringArrayListExtra("result_photos", new ArrayList<>(Collections.singletonList(photo.getPath())));
        shadowOf(chat).receiveResult(nextStarted(), Activity.RESULT_OK, picked);
        waitUntil(() -> last(stored.id) instanceof AVIMImageMessage);

        TextView input = chat.findViewById(R.id.et_chat);
        // Builds 3000 NUL chars and replaces each with one character, a 3000-char string; the
        // input keeps only its first 2560.
        input.setText(new String(new char[3000]).replace('\0', '好'));
        assertEquals(2560, input.getText().length());
        // Emptied again so the empty-input timer behind the question prompt can run.
        input.setText("");

        assertEquals(View.GONE, chat.findViewById(R.id.rl_questing).getVisibility());
        // The keyboard opens (Robolectric's visible frame is always the display, so its listener hears it here)
        // and the input stays empty for 3 s.
        ((KeyboardStateListener) ReflectionHelpers.getField(chat, "keyboardChangeListener")).onKeyboardShown();
        // Advances the main looper's clock by 3 s so the delayed check runs without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitUntil(() -> chat.findViewById(R.id.rl_questing).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.rl_questing).performClick();
        // The prompt sends the question with questionID 1.
        assertEquals(1, ((AVIMTextMessage) last(stored.id)).getAttrs().get("questionID"));
    }

    /**
     * Candy 20 is below the unlock price of 30, so the first unlock goes to top-up; at 50 it
     * unlocks and leaves 20.
     */
    @Test public void aLockedChatShowsTheUnlockBarAtTheServersPriceOpensTopUpWhenShortAndUnlocks() throws Exception {
        me.candy = 20;
        signIn(me);
        // Source 1 makes the chat start locked, as stage 1 below shows.
        UserProfileActivity profile = openProfile(other.key, 1);
        profile.findViewById(R.id.rlGotoChat).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        Chat stored = server.social.chat(me.key, other.key);
        assertEquals(1, stored.stage);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_start_chat).getVisibility());
        assertEquals("开启聊天 30", text(chat, R.id.tv_current_price));
        assertTrue(chat.findViewById(R.id.tv_current_price).isShown());
        chat.findViewById(R.id.ll_start_chat).performClick();
        AppHost.started(PayActivity.class);
        // Going to top-up leaves the chat locked.
        assertEquals(1, stored.stage);

        me.candy = 50; // topped up: the balance comes back with the own account (10004)
        PhoneUtils.INSTANCE.refreshBalance();
        // The app's gift quota shows the new balance; clicking before it reads 50 would still see
        // 20 and open top-up again.
        waitUntil(() -> AppConfig2.INSTANCE.getGiftChatQuota() == 50);
        chat.findViewById(R.id.ll_start_chat).performClick();
        waitUntil(() -> chat.findViewById(R.id.ll_start_chat).getVisibility() == View.GONE);
        assertEquals(0, stored.stage);
        // 50 − 30 = 20, and the local conversation record is unlocked too.
        assertEquals(20, me.candy);
        assertEquals(0, ConversationRepository.INSTANCE.findByConversationId(stored.id).getStage());
    }

    @Test public void theChatMenuRemovesTheChatAndBlocksTheUser() throws Exception {
        ChatActivity chat = startChat();
        String id = server.social.chat(me.key, other.key).id;
        chat.findViewById(R.id.iv_more).performClick();
        // The menu opens as a popup; the item is found by its label and then confirmed with
        // tv_button.
        find(popup(), chat.getString(R.string.string_id_remove_chat_room)).performClick();
        popup().findViewById(R.id.tv_button).performClick();
        waitUntil(chat::isFinishing);
        assertNull(server.social.chat(me.key, other.key));
        // Removing clears both the server chat and the local conversation record.
        assertNull(ConversationRepository.INSTANCE.findByConversationId(id));

        me.chatQuota = 1;
        // The first chat spent the quota, so a second chat needs a new one before it can start.
        ChatActivity second = startChat();
        second.findViewById(R.id.iv_more).performClick();
        find(popup(), second.getString(R.string.string_id_block)).performClick();
        popup().findViewById(R.id.tv_button).performClick();
        waitUntil(second::isFinishing);
        assertTrue(server.social.blocks(me.key, other.key));
        // Blocking deletes the local conversation for that user as well.
        assertNull(ConversationRepository.INSTANCE.findByUserKey(other.key));
    }

    @Test public void theProfileMenuBlocksAndTheBlackListInPrivacySettingsUnblocks() throws Exception {
        // A chat is opened first so a local conversation exists for the block to delete.
        startChat();
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.function_icon_container).performClick();
        find(popup(), profile.getString(R.string.string_id_block)).performClick();
        popup().findViewById(R.id.tv_button).performClick();
        // The chat button hides once the block is confirmed.
        waitUntil(() -> profile.findViewById(R.id.gotoChat).getVisibility() == View.GONE);
        assertTrue(server.social.blocks(me.key, other.key));
        assertNull(ConversationRepository.INSTANCE.findByUserKey(other.key));

        SettingPrivacyActivity privacy = open(SettingPrivacyActivity.class, new Intent());
        privacy.findViewById(R.id.tvBlackList).performClick();
        BlackListActivity blackList = follow(BlackListActivity.class);
        RecyclerView rows = blackList.findViewById(R.id.rv);
        // The black list loads asynchronously; a single row is expected for the one block.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        assertNotNull(find(rows, "小红"));
        // Clicking the row offers unblock in a popup; confirming empties the list and lifts the
        // server block.
        rows.getChildAt(0).performClick();
        find(popup(), blackList.getString(R.string.string_id_unblock)).performClick();
        popup().findViewById(R.id.tv_button).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertFalse(server.social.blocks(me.key, other.key));
    }

    @Test public void theProfileMenuRemovesTheUserFromTheHighScoreList() throws Exception {
        signIn(me);
        // Opened with source 1; that profile's menu holds the remove item matched by label below.
        UserProfileActivity profile = openProfile(other.key, 1);
        waitUntil(() -> "小红".equals(text(profile, R.id.tvName)));
        profile.findViewById(R.id.function_icon_container).performClick();
        find(popup(), "从给我高分的人列表删除").performClick();
        waitUntil(() -> profile.isFinishing() && "已删除".equals(toast()));
        // server.charm.removed holds, per user, the keys they removed from the list.
        assertTrue(server.charm.removed.get(me.key).contains(other.key));
    }

    @Test public void thanksOnAProfileReachesTheServer() throws Exception {
        signIn(me);
        UserProfileActivity profile = openProfile(other.key, 0);
        waitUntil(() -> "小红".equals(text(profile, R.id.tvName)));
        profile.findViewById(R.id.rlThanks).performClick();
        // me.thanks is keyed by the thanked user; exactly one entry, the other user's key, is
        // expected.
        waitUntil(() -> !me.thanks.isEmpty());
        assertEquals(Collections.singleton(other.key), me.thanks.keySet());
    }

    @Test public void aReportNeedsTextOrAPhotoAndGoesWithTheUploadedPhoto() throws Exception {
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.function_icon_container).performClick();
        find(popup(), profile.getString(R.string.string_id_report)).performClick();
        ReportListActivity reasons = follow(ReportListActivity.class);
        reasons.findViewById(R.id.tv_advert).performClick();
        ReportDetailsActivity details = follow(ReportDetailsActivity.class);

        // Submitting with no text and then with only spaces must leave the button unclickable and
        // send no report.
        details.findViewById(R.id.tv_submit).performClick();
        ((TextView) details.findViewById(R.id.et_content)).setText("   ");
        details.findViewById(R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> true);
        assertFalse(details.findViewById(R.id.tv_submit).isClickable());
        assertTrue(server.social.reports.isEmpty());

        ((TextView) details.findViewById(R.id.et_content)).setText("发广告");
        // A photo is added through the picker result, as in the chat test.
        details.findViewById(R.id.iv_add_image).performClick();
        java.io.File photo = java.io.File.createTempFile("report", ".jpg");
        // Five bytes are written so the uploaded object's length can be checked at the end.
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        Intent picked = new Intent().putStringArrayListExtra("result_photos", new ArrayList<>(Collections.singletonList(photo.getPath())));
        shadowOf(details).receiveResult(nextStarted(), Activity.RESULT_OK, picked);
        details.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> details.isFinishing() && "举报成功".equals(toast()));
        SocialCommands.Report report = server.social.reports.get(0);
        assertEquals(other.key, report.userKey);
        // The advert reason is sent as reason 2.
        assertEquals(2, report.reason);
        assertEquals("发广告", report.content);
        // The report's first image key names the uploaded object, whose 5 bytes match the file.
        assertEquals(5, server.object(report.images.get(0)).length);
    }

    /**
     * Measures exactly 1080×1920 and lays out at the origin so a RecyclerView creates and attaches
     * its rows for find, getChildAt and isShown.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test public void theConversationListShowsANewChatAndItsUnreadCountAsMessagesArrive() throws Exception {
        other.chatQuota = 1;
        signIn(other);
        // Signed in as the other user, who opens a chat with me through the API with a quota of 1,
        // so me has a conversation to receive.
        ApiRequests.INSTANCE.openOrUnlockChat(RuntimeEnvironment.getApplication(), me.key, null);
        waitUntil(() -> server.social.chat(other.key, me.key) != null);
        String id = server.social.chat(other.key, me.key).id;
        signIn(me);
        MainTabActivity home = open(MainTabActivity.class, new Intent());
        // The controller is kept because open returns only the activity, and pause/resume later
        // needs the controller.
        ActivityController<?> homeScreen = opened.get(opened.size() - 1);
        home.findViewById(R.id.fl_tab_conversation).performClick();
        // Waits until the conversation fragment has reached x = 0 before reading its views.
        waitUntil(() -> home.getLeftFragment().requireView().getX() == 0);
        RecyclerView rows = home.findViewById(R.id.rv_conversation);
        // The tab badge stays hidden while nothing is unread.
        assertEquals(View.GONE, home.findViewById(R.id.tv_unread_count).getVisibility());

        sendAs(other, id, text("在吗", "小红"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        assertNotNull(find(rows, "在吗"));
        assertEquals("1", text(rows.getChildAt(0), R.id.tv_unread_sum));
        assertEquals("1", text(home, R.id.tv_unread_count));
        // The local record created for the incoming chat belongs to the sender's key.
        assertEquals(other.key, ConversationRepository.INSTANCE.findByConversationId(id).getUserKey());

        // Messages 2 to 25 are 24 more, bringing the unread count to 25.
        for (int i = 2; i <= 25; i++) sendAs(other, id, text("消息" + i, "小红"));
        waitUntil(() -> "25".equals(text(rows.getChildAt(0), R.id.tv_unread_sum)));
        rows.getChildAt(0).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        // The opened chat's adapter reaches 20 of the 25 messages, and opening clears the local
        // unread count.
        waitUntil(() -> messages.getAdapter().getItemCount() == 20);
        assertEquals(0, ConversationRepository.INSTANCE.findByConversationId(id).getUnreadSum());
        // Pause and resume make the home screen show the cleared count, hiding the badge again.
        homeScreen.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.tv_unread_count).getVisibility());
    }

    @Test public void aMessageForAnotherChatVibratesAndInTheBackgroundItsNotificationOpensThatChat() throws Exception {
        // A third user with her own chat to me, so messages arrive for a chat other than the one
        // on screen.
        User third = server.addUser("13800000003", "小芳", 1, "上海");
        third.chatQuota = 1;
        signIn(third);
        ApiRequests.INSTANCE.openOrUnlockChat(RuntimeEnvironment.getApplication(), me.key, null);
        waitUntil(() -> server.social.chat(third.key, me.key) != null);
        String id = server.social.chat(third.key, me.key).id;
        ChatActivity chat = startChat();

        sendAs(third, id, text("你好呀", "小芳"));
        waitUntil(() -> ConversationRepository.INSTANCE.findByConversationId(id) != null);
        assertEquals(1, ConversationRepository.INSTANCE.findByConversationId(id).getUnreadSum());
        Vibrator vibrator = (Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE);
        // A message for a chat not on screen is stored as unread and vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        ActivityManager am = (ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes reported, the app no longer counts as in the foreground and
        // shows a notification instead.
        shadowOf(am).setProcesses(Collections.emptyList());
        sendAs(third, id, text("在忙吗", "小芳"));
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("小芳", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("在忙吗", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's saved intent is passed straight to the receiver, which starts the
        // chat it names.
        new GetuiNotiReceiver().onReceive(chat, shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(id, follow(ChatActivity.class).conversationBean.getConversationId());
    }

    /**
     * Builds a plain text message carrying the sender's name in userName, the name the
     * notification shows as its title.
     */
    private static AVIMTextMessage text(String content, String userName) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(content);
        message.setAttrs(new HashMap<>());
        message.getAttrs().put("userName", userName);
        return message;
    }

    @Test public void aChatRefusedByABlockShowsTheNotice() throws Exception {
        // The other user blocks me first, so my chat request is refused.
        signIn(other);
        ApiRequests.INSTANCE.blockUser(RuntimeEnvironment.getApplication(), me.key, 1, null);
        waitUntil(() -> server.social.blocks(other.key, me.key));
        me.chatQuota = 1;
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.rlGotoChat).performClick();
        // The notice is found by its text anywhere in the window's view tree.
        waitUntil(() -> find(profile.getWindow().getDecorView(), "对方拒绝了你的聊天请求") != null);
        assertNull(server.social.chat(me.key, other.key));
        // The refused request leaves no chat and doesn't spend the quota.
        assertEquals(1, me.chatQuota);
    }

    // Starts a chat from the other user's profile with a free chat, as a user does.
    private ChatActivity startChat() throws Exception {
        // Keeps a higher quota set by the caller while making sure at least one chat is free.
        me.chatQuota = Math.max(me.chatQuota, 1);
        signIn(me);
        UserProfileActivity profile = otherProfile(0);
        profile.findViewById(R.id.rlGotoChat).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        // Waits for the initial history load to end so messages sent or counted afterwards aren't
        // mixed with it.
        waitUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) chat.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return chat;
    }

    // The signed-in state as sign-in leaves it, then the own account (10004).
    private void signIn(User user) throws Exception {
        AppHost.signIn(server, user);
        // Clearing the nickname first means one left by an earlier sign-in can't satisfy the wait
        // below.
        AppConfig2.INSTANCE.setNickname("");
        PhoneUtils.INSTANCE.refreshBalance();
        // The stored nickname matching the server profile shows that the account answer has
        // arrived.
        waitUntil(() -> user.profile.get("nickname").equals(AppConfig2.INSTANCE.getNickname()));
    }

    // The other user's app: its IM client sends into the conversation.
    private static void sendAs(User user, String conversationId, AVIMMessage message) {
        // Opens the IM client under the sender's key and sends into the conversation; the
        // callbacks do nothing, so callers confirm delivery with their own waits.
        AVIMClient.getInstance(user.key).open(new AVIMClientCallback() {
            @Override public void done(AVIMClient client, AVIMException e) {
                client.getConversation(conversationId).sendMessage(message, null, new AVIMConversationCallback() {
                    @Override public void done(AVIMException e) {
                    }
                });
            }
        });
    }

    /**
     * Reads the IM server's stored list; on an empty conversation get(-1) throws, so it is called
     * only after a message is known to exist.
     */
    private static AVIMMessage last(String conversationId) {
        List<AVIMMessage> all = LocalIMServer.messages(conversationId);
        return all.get(all.size() - 1);
    }

    // The other user's profile, once the server's answer shows her name.
    private UserProfileActivity otherProfile(int source) throws Exception {
        UserProfileActivity profile = openProfile(other.key, source);
        waitUntil(() -> "小红".equals(text(profile, R.id.tvName)));
        return profile;
    }

    /**
     * The profile takes the user key and a source number as extras; the tests use source 0 and 1.
     */
    private UserProfileActivity openProfile(String userKey, int source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra("ikey_phone_no", userKey);
        intent.putExtra("ikey_profile_source", source);
        return open(UserProfileActivity.class, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Pops the next activity intent the application started; each call consumes one, and the
     * result is null when none is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Opens the screen the app has started (after a network answer, if need be).
    private <T extends Activity> T follow(Class<T> type) throws Exception {
        // Robolectric records started intents without launching them, so the screen is built here
        // from the intent the app started.
        return open(type, AppHost.started(type));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if the id isn't a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The text of the toast shown last (utilcode's toasts carry their own view).
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // With no toast, or a toast whose text the shadow knows, that text is returned; otherwise
        // the text is read from the toast's own view.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return firstText(toast.getView());
    }

    /**
     * Depth first in child order, returning the first TextView's text, even an empty one, or null
     * when there is none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    private static View find(View root, String text) {
        // Depth first, returning the first TextView whose whole text equals the argument, or null;
        // RecyclerViews must be laid out first so their rows exist.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        AppHost.waitUntil(condition);
    }
}
