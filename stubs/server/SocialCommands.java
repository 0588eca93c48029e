// Stand-in for the app's backend (not available): conversations (11007 create/unlock, 11003, 11008), blocking
// (10012, 10018), reports (10017) and the chat's random question and its answer (10019 / 10020 type 3).
// Conversations are made in the IM stand-in (LocalIMServer) and an unlock is told to both members by `HeyFive`
// system mail (action 301).
package server;

import app.net.common.Item;
import app.net.message.CacheUpdate;
import app.net.message.KeyRequest;
import app.net.message.PageQuery;
import app.net.message.ProfileStats;
import app.net.social.PageAck;
import app.net.social.PageList;
import app.net.social.PageSummary;
import app.net.social.Target;
import com.avos.avoscloud.im.v2.LocalIMServer;
import com.google.protobuf.nano.MessageNano;
import proto.nano.api.user.msg.SettingsUpdateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.Failure;
import server.BackendServer.User;

public final class SocialCommands {
    /** A conversation as stored: its IM id, the two members, 1 locked / 0 open, the similarity text. */
    public static final class Chat {
        public final String id;
        public final String a;
        public final String b;
        public int stage;
        public final String similarity;
        /** Whether the similarity message (the first own message, 11008) went out. */
        public boolean greeted;

        Chat(String id, String a, String b, int stage, String similarity) {
            this.id = id;
            this.a = a;
            this.b = b;
            this.stage = stage;
            this.similarity = similarity;
        }
    }

    /** A report (10017): who reported whom, the reason, the text and the uploaded photo keys. */
    public static final class Report {
        public final String from;
        public final String userKey;
        public final int reason;
        public final String content;
        public final List<String> images = new ArrayList<>();

        Report(String from, String userKey, int reason, String content) {
            this.from = from;
            this.userKey = userKey;
            this.reason = reason;
            this.content = content;
        }
    }

    /** The chat's random questions: id, title, two answers. */
    private static final String[][] questions = {
            {"1", "周末你更喜欢？", "宅在家里", "出门逛逛"},
            {"2", "旅行你更喜欢？", "山", "海"},
            {"3", "你更喜欢哪种宠物？", "猫", "狗"},
    };

    /** Answer code of a refusal the app shows in a dialog. */
    static final int SYSTEM_DIALOG = 11000;
    public final List<Chat> chats = new ArrayList<>();
    /** user key -> the users they blocked */
    public final Map<String, Set<String>> blocked = new HashMap<>();
    public final List<Report> reports = new ArrayList<>();
    /** "user key:question id" -> answer index (10020 type 3) */
    public final Map<String, Integer> answers = new LinkedHashMap<>();
    /** "user key:target key" -> ids of the questions already offered in that chat */
    private final Map<String, Set<String>> asked = new HashMap<>();
    private final BackendServer s;

    private SocialCommands(BackendServer s) {
        this.s = s;
    }

    static SocialCommands register(BackendServer s) {
        SocialCommands c = new SocialCommands(s);
        // Opens a chat with a user (value 1: the free, locked reply from the high-score lists), or unlocks a
        // locked one; without free quota it costs the chat price in candy.
        s.on(11007, true, (h, u, req) -> {
            CacheUpdate.Label label = MessageNano.mergeFrom(new CacheUpdate(), req).body;
            User target = c.target(label.name);
            if (c.blocks(target.key, u.key) || c.blocks(u.key, target.key)) {
                throw new Failure(SYSTEM_DIALOG, "对方拒绝了你的聊天请求");
            }
            Chat chat = c.chat(u.key, target.key);
            if (chat == null) {
                if (label.version != 1) c.pay(u);
                chat = c.open(u, target, label.version == 1 ? 1 : 0);
            } else if (chat.stage == 1 && label.version != 1) {
                c.pay(u);
                chat.stage = 0;
                LocalIMServer.setAttribute(chat.id, "stage", 0);
                String mail = "{\"action\":301,\"data\":\"" + chat.id + "\",\"similarity\":\"" + chat.similarity + "\"}";
                LocalIMServer.sendSystemMail(chat.a, mail);
                LocalIMServer.sendSystemMail(chat.b, mail);
            }
            PageSummary.Indexed body = new PageSummary.Indexed();
            body.value = new Target();
            body.value.conversationId = chat.id;
            body.value.userKey = target.key;
            body.value.userName = AccountCommands.card(target).nickname;
            body.value.avatarUrl = target.photos.isEmpty() ? "" : s.imageUrl() + target.photos.get(0);
            body.value.stage = chat.stage;
            body.value.similarity = chat.similarity;
            return body;
        });
        // Type 1: removes the chat with a user; type 2: a chat first seen by this user (kept as it is).
        s.on(11003, true, (h, u, req) -> {
            CacheUpdate.Label label = MessageNano.mergeFrom(new CacheUpdate(), req).body;
            Chat chat = c.chat(u.key, c.target(label.name).key);
            if (chat == null) throw new Failure(BackendServer.FAILED, "会话不存在");
            if (label.version == 1) c.chats.remove(chat);
            return null;
        });
        // The first own message of a chat (the similarity message went out).
        s.on(11008, true, (h, u, req) -> {
            String id = MessageNano.mergeFrom(new KeyRequest(), req).body.key;
            for (Chat chat : c.chats) {
                if (chat.id.equals(id) && (chat.a.equals(u.key) || chat.b.equals(u.key))) {
                    chat.greeted = true;
                    return new PageAck.Empty();
                }
            }
            throw new Failure(BackendServer.FAILED, "会话不存在");
        });
        // 1 blocks a user, 2 unblocks.
        s.on(10012, true, (h, u, req) -> {
            ProfileStats.NamedScore action = MessageNano.mergeFrom(new ProfileStats(), req).stats;
            String key = c.target(action.name).key;
            if (action.score == 1) set(c.blocked, u.key).add(key);
            else if (action.score == 2) set(c.blocked, u.key).remove(key);
            else throw new Failure(BackendServer.FAILED, "操作错误");
            return null;
        });
        // The users this user blocked.
        s.on(10018, true, (h, u, req) -> {
            PageList.Entries entries = new PageList.Entries();
            List<Item> list = new ArrayList<>();
            for (String key : set(c.blocked, u.key)) list.add(AccountCommands.card(s.users.get(key)));
            entries.entries = list.toArray(new Item[0]);
            return entries;
        });
        // A report: a reason of AppConfig.reportReasons, a text or a photo uploaded before (10901).
        s.on(10017, true, (h, u, req) -> {
            SettingsUpdateRequest.Params p = MessageNano.mergeFrom(new SettingsUpdateRequest(), req).params;
            User target = c.target(p.userKey);
            if (p.reportType < 1 || p.reportType > 7) throw new Failure(BackendServer.FAILED, "请选择举报原因");
            if (p.content.trim().isEmpty() && p.images.length == 0) throw new Failure(BackendServer.FAILED, "请填写举报内容");
            Report report = new Report(u.key, target.key, p.reportType, p.content.trim());
            for (String image : p.images) {
                if (!s.objects.containsKey(image)) throw new Failure(BackendServer.FAILED, "图片未上传");
                report.images.add(image);
            }
            c.reports.add(report);
            return null;
        });
        return c;
    }

    /** 10019 type 3: a question this user has not yet been offered in the chat with the user named. */
    MessageNano question(User u, String name) {
        Set<String> seen = set(asked, u.key + ":" + target(name).key);
        for (String[] q : questions) {
            if (seen.add(q[0])) return DiscoveryCommands.options(q);
        }
        throw new Failure(BackendServer.FAILED, "没有更多问题了");
    }

    /** 10020 type 3 (offset): the answer (limit, 1 or 2) to a chat question (page). */
    void answer(User u, PageQuery.PageRange r) {
        if (r.page < 1 || r.page > questions.length || r.limit < 1 || r.limit > 2) {
            throw new Failure(BackendServer.FAILED, "答案错误");
        }
        answers.put(u.key + ":" + r.page, r.limit);
    }

    /** Relation of user to target as the profile (10004 count) shows it: 1 none, 3 chatting, +1 if blocked. */
    int relation(User user, User target) {
        return (chat(user.key, target.key) == null ? 1 : 3) + (blocks(user.key, target.key) ? 1 : 0);
    }

    public synchronized Chat chat(String userA, String userB) {
        for (Chat chat : chats) {
            if (chat.a.equals(userA) && chat.b.equals(userB) || chat.a.equals(userB) && chat.b.equals(userA)) return chat;
        }
        return null;
    }

    public synchronized boolean blocks(String user, String other) {
        return set(blocked, user).contains(other);
    }

    private User target(String key) {
        User target = key == null ? null : s.users.get(key);
        if (target == null) throw new Failure(BackendServer.FAILED, "用户不存在");
        return target;
    }

    /** Takes one free chat (a VIP's daily ones included), else the chat price in candy. */
    private void pay(User user) {
        PayCommands.dailyChats(user);
        if (user.chatQuota > 0) {
            user.chatQuota--;
        } else if (user.candy >= PayCommands.CHAT_PRICE) {
            user.candy -= PayCommands.CHAT_PRICE;
        } else {
            throw new Failure(BackendServer.FAILED, "真心币不足，请先充值");
        }
    }

    /** Makes the conversation in the IM stand-in, with its stage, and stores it. */
    private Chat open(User user, User target, int stage) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("stage", stage);
        String id = LocalIMServer.createConversation(user.key, target.key, attributes);
        Chat chat = new Chat(id, user.key, target.key, stage, similarity(user, target));
        chats.add(chat);
        return chat;
    }

    /** What the two profiles share: the city, the education, the industry. */
    private static String similarity(User user, User target) {
        List<String> same = new ArrayList<>();
        if (!user.profile.getOrDefault("city", "").isEmpty() && user.profile.get("city").equals(target.profile.get("city"))) {
            same.add("在" + user.profile.get("city"));
        }
        if (user.number("edu_status") != 0 && user.number("edu_status") == target.number("edu_status")) same.add("学历相同");
        if (user.number("industry") != 0 && user.number("industry") == target.number("industry")) same.add("同行业");
        return same.isEmpty() ? "" : "你们都" + String.join("，", same);
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
