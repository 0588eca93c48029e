// Stand-in for the app's backend (not available): meeting people, the selection filters, the curated lists, the
// daily visitor report and the care ranking (cmdIds 10015, 10016, 10019/10020 type 2, 10029-10033, 11005, 11006,
// 11009), computed from the stored users, their candy, VIP level and what each has already been shown. 10019/10020
// hand types 1 and 3 to PayCommands and SocialCommands.
package server;

import app.net.common.Item;
import app.net.message.CacheRequest;
import app.net.message.CacheRequest2.CachePayload;
import app.net.message.CacheRequest2.CachePayload.CacheItem;
import app.net.message.CacheRequest3;
import app.net.message.CacheResponse;
import app.net.message.CacheUpdate;
import app.net.message.CacheUpdate2.CacheBatch;
import app.net.message.KeyRequest;
import app.net.message.PageListEnvelope.ItemPage;
import app.net.message.PageMeta;
import app.net.message.PageQuery;
import app.net.message.PageResult;
import app.net.message.PagedEnvelope.PagedItems;
import app.net.message.PairEnvelope;
import app.net.message.ResultEnvelope.ItemList;
import app.net.social.PageList;
import app.net.social.PageRequest;
import com.google.protobuf.nano.MessageNano;
import proto.extra.message.ConfigResponse;
import proto.mall.api.model.MallProps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import server.BackendServer.Failure;
import server.BackendServer.User;

final class DiscoveryCommands {
    /** Answer codes the app knows: not enough candy or VIP needed (10004), a filter with nothing new (10008). */
    static final int NO_CANDY = 10004;
    static final int REPEAT_FILTER = 10008;
    static final int MEET_BATCH = 3;
    static final int FILTER_BATCH = 6;
    static final int LIST_BATCH = 5;
    static final int REPORT_PAGE = 21;
    static final double HIGH_SCORE = 3.8;
    static final long NEW_USER_DAYS = 7;

    /** A selection filter: the users it picks and its prices. */
    static final class Model {
        final int id;
        final String title;
        final String colour;
        final int oldPrice;
        final int newPrice;
        final BiPredicate<User, User> picks;

        Model(int id, String title, String colour, int oldPrice, int newPrice, BiPredicate<User, User> picks) {
            this.id = id;
            this.title = title;
            this.colour = colour;
            this.oldPrice = oldPrice;
            this.newPrice = newPrice;
            this.picks = picks;
        }
    }

    static final Model[] models = {
            new Model(1, "同城", "FF6F61", 30, 20, (me, u) -> !me.profile.getOrDefault("city", "").isEmpty()
                    && me.profile.get("city").equals(u.profile.get("city"))),
            new Model(2, "95后", "6B5B95", 30, 30, (me, u) -> u.number("date_of_birth") >= 788918400),
            new Model(3, "高学历", "88B04B", 40, 30, (me, u) -> u.number("edu_status") >= 4),
            // The app stores the height as a 1-based index of its height list: 7 is 175cm.
            new Model(4, "身高175+", "F7CAC9", 40, 40, (me, u) -> u.number("height") >= 7),
            new Model(5, "同行", "92A8D1", 30, 25, (me, u) -> me.number("industry") != 0
                    && me.number("industry") == u.number("industry")),
    };

    /** The filter questions (10019 type 2): id, question and its two answers. */
    static final String[][] questions = {
            {"1", "周末你更喜欢？", "宅在家里", "出门逛逛"},
            {"2", "第一次约会选哪里？", "咖啡馆", "电影院"},
            {"3", "你更看重对方的？", "性格", "颜值"},
    };

    private DiscoveryCommands() {
    }

    static void register(BackendServer s) {
        // Meet: the next users this user has not been shown yet.
        s.on(10031, true, (h, u, req) -> {
            List<User> fresh = unseen(s, u, "meet", (me, other) -> true);
            PagedItems page = new PagedItems();
            page.items = show(u, "meet", fresh.subList(0, Math.min(MEET_BATCH, fresh.size())));
            page.limit = MEET_BATCH;
            page.total = fresh.size() - page.items.length;
            return page;
        });
        // Meet: a card acted on (1 skip); status 2 once every card shown has been acted on (the app loads more).
        s.on(10032, true, (h, u, req) -> {
            CacheRequest.KeyList keys = MessageNano.mergeFrom(new CacheRequest(), req).body;
            if (keys.keys.length == 0 || !s.users.containsKey(keys.keys[0])) throw new Failure(BackendServer.FAILED, "用户不存在");
            u.meetActions.put(keys.keys[0], keys.count);
            CacheResponse.Result result = new CacheResponse.Result();
            result.status = u.meetActions.keySet().containsAll(seen(u, "meet")) ? 2 : 1;
            return result;
        });
        // Selection: today's four filters with their prices and the time they change.
        s.on(10015, true, (h, u, req) -> {
            CachePayload payload = new CachePayload();
            payload.items = new CacheItem[4];
            for (int i = 0; i < 4; i++) {
                Model m = models[(int) ((BackendServer.today() + i) % models.length)];
                CacheItem item = new CacheItem();
                item.pageNo = m.id;
                item.key = "filter/" + m.id + ".png";
                item.value = m.title;
                item.version = m.oldPrice;
                item.ttl = m.newPrice;
                item.etag = m.colour;
                payload.items[i] = item;
                if (m.newPrice < m.oldPrice) payload.start = 1;
            }
            payload.size = (int) (nextRefresh() / 1000);
            return payload;
        });
        // Filters users by a model for its price; nothing new for this user is a repeated filter (no charge).
        s.on(10016, true, (h, u, req) -> {
            int id = MessageNano.mergeFrom(new PageResult(), req).count.value;
            Model model = null;
            for (Model m : models) if (m.id == id) model = m;
            if (model == null) throw new Failure(BackendServer.FAILED, "筛选条件不存在");
            if (u.candy < model.newPrice) throw new Failure(NO_CANDY, "真心币不足");
            List<User> fresh = unseen(s, u, "filter" + id, model.picks);
            if (fresh.isEmpty()) throw new Failure(REPEAT_FILTER, "该条件下暂无新的小可爱，请勿重复筛选");
            u.candy -= model.newPrice;
            CacheBatch batch = new CacheBatch();
            batch.entries = show(u, "filter" + id, fresh.subList(0, Math.min(FILTER_BATCH, fresh.size())));
            batch.count = batch.entries.length;
            return batch;
        });
        // High scorers: the first batch of the day is free (or VIP), a later one costs candy; pageSize 1 = first.
        s.on(10029, true, (h, u, req) -> {
            boolean first = MessageNano.mergeFrom(new PageMeta(), req).size.value == 1;
            List<User> fresh = unseen(s, u, "high", (me, other) -> other.score >= HIGH_SCORE);
            Collections.sort(fresh, (a, b) -> Double.compare(b.score, a.score));
            fresh = fresh.subList(0, Math.min(LIST_BATCH, fresh.size()));
            int price = u.vip() || first && u.highScoreDay != BackendServer.today() ? 0 : PayCommands.HIGH_SCORE_PRICE;
            if (!fresh.isEmpty()) {
                if (u.candy < price) throw new Failure(NO_CANDY, "真心币不足");
                u.candy -= price;
                if (first) u.highScoreDay = BackendServer.today();
            }
            ItemPage page = new ItemPage();
            page.items = show(u, "high", fresh);
            page.pageSize = first ? 1 : 2;
            page.totalCount = page.items.length;
            return page;
        });
        // New users of the last days, for VIPs only; count = when the list changes (epoch s).
        s.on(10030, true, (h, u, req) -> {
            if (!u.vip()) throw new Failure(NO_CANDY, "开通VIP即可查看萌新");
            long since = System.currentTimeMillis() - NEW_USER_DAYS * 86400000L;
            List<User> fresh = unseen(s, u, "new", (me, other) -> other.registeredAt >= since);
            Collections.reverse(fresh);
            ItemList list = new ItemList();
            list.items = show(u, "new", fresh.subList(0, Math.min(LIST_BATCH, fresh.size())));
            list.count = (int) (nextRefresh() / 1000);
            return list;
        });
        // 1 once the day's free high-score view is used (a non-VIP then pays).
        s.on(10033, true, (h, u, req) -> {
            CacheResponse.Result result = new CacheResponse.Result();
            result.status = !u.vip() && u.highScoreDay == BackendServer.today() ? 1 : 0;
            return result;
        });
        // Thanks to a user.
        s.on(11006, true, (h, u, req) -> {
            String key = MessageNano.mergeFrom(new KeyRequest(), req).body.key;
            if (!s.users.containsKey(key)) throw new Failure(BackendServer.FAILED, "用户不存在");
            u.thanks.merge(key, 1, Integer::sum);
            return null;
        });
        // Care ranking: page 1 who thanked me most, page 2 whom I thanked most.
        s.on(11009, true, (h, u, req) -> {
            int page = MessageNano.mergeFrom(new PageMeta(), req).size.value;
            List<User> ranked = new ArrayList<>();
            for (User other : s.users.values()) if (other != u && care(page == 1 ? other : u, page == 1 ? u : other) > 0) ranked.add(other);
            ranked.sort((a, b) -> page == 1 ? care(b, u) - care(a, u) : care(u, b) - care(u, a));
            PageList.Entries entries = new PageList.Entries();
            entries.entries = cards(ranked);
            return entries;
        });
        // Daily visitor report: the users who were shown this user, a page of 21 at a time, and the super show offer.
        s.on(11005, true, (h, u, req) -> {
            PairEnvelope.Span span = MessageNano.mergeFrom(new PairEnvelope(), req).body;
            if (span.start <= 0 || span.end <= 0) throw new Failure(BackendServer.FAILED, "报告不存在");
            List<User> visitors = new ArrayList<>();
            for (User other : s.users.values()) {
                for (Set<String> shown : other.seen.values()) {
                    if (other != u && shown.contains(u.key)) {
                        visitors.add(other);
                        break;
                    }
                }
            }
            PageRequest.Body body = new PageRequest.Body();
            body.code = visitors.isEmpty() ? 3 : 1;
            body.note = "每日访客报告";
            body.name = visitors.isEmpty() ? "还没有人看到你，换几张好看的照片吧" : visitors.size() + "位小可爱看到了你";
            body.detail = superShow(u);
            int from = Math.min((span.end - 1) * REPORT_PAGE, visitors.size());
            body.items = cards(visitors.subList(from, Math.min(from + REPORT_PAGE, visitors.size())));
            return body;
        });
        // A question by type (label version), and its answer by type (range offset): 1 the daily reward card
        // (PayCommands), 2 the filter question, 3 the chat's question (SocialCommands).
        s.on(10019, true, (h, u, req) -> {
            CacheUpdate.Label label = MessageNano.mergeFrom(new CacheUpdate(), req).body;
            switch (label.version) {
                case 1: return PayCommands.dailyCard(s, u);
                case 2: return question(u);
                case 3: return s.social.question(u, label.name);
                default: throw new Failure(BackendServer.FAILED, "不支持的类型");
            }
        });
        s.on(10020, true, (h, u, req) -> {
            PageQuery.PageRange range = MessageNano.mergeFrom(new PageQuery(), req).range;
            switch (range.offset) {
                case 1: PayCommands.dailyAnswer(s, u, range); break;
                case 2: answer(u, range); break;
                case 3: s.social.answer(u, range); break;
                default: throw new Failure(BackendServer.FAILED, "不支持的类型");
            }
            return null;
        });
    }

    /** Filter question (type 2): the next one in turn. */
    static MessageNano question(User u) {
        CacheRequest3.Options options = options(questions[u.answers.size() % questions.length]);
        options.count = 1;
        return options;
    }

    /** A question (id, text, two answers) as 10019 carries it. */
    static CacheRequest3.Options options(String[] q) {
        return options(Integer.parseInt(q[0]), q[1], q[2], q[3]);
    }

    /** The same with the id, the text and the two answers apart. */
    static CacheRequest3.Options options(int id, String text, String answer1, String answer2) {
        CacheRequest3.Options options = new CacheRequest3.Options();
        options.item = new CacheRequest3.Options.Page();
        options.item.type = id;
        options.item.key = text;
        options.item.name = answer1;
        options.item.path = answer2;
        return options;
    }

    /** Filter question answer (type 2): question id, answer 1|2. */
    static void answer(User u, PageQuery.PageRange range) {
        if (range.page < 1 || range.page > questions.length || range.limit < 1 || range.limit > 2) {
            throw new Failure(BackendServer.FAILED, "答案无效");
        }
        u.answers.remove(range.page);
        u.answers.put(range.page, range.limit);
    }

    /** The super show prop with this user's state (1 running, 2 not); the report offers its first price only. */
    private static MallProps superShow(User u) {
        MallProps props = AccountCommands.superShow();
        boolean running = u.superShowUntil > System.currentTimeMillis();
        props.propState = running ? 1 : 2;
        props.endTime = running ? u.superShowUntil : 0;
        props.prices = new MallProps.MallPropsPrice[]{props.prices[0]};
        return props;
    }

    private static int care(User from, User to) {
        return from.thanks.getOrDefault(to.key, 0);
    }

    private static Set<String> seen(User u, String list) {
        return u.seen.computeIfAbsent(list, k -> new HashSet<>());
    }

    /** Users (registered, active, of the other gender) the picker takes and this list has not shown to u yet. */
    private static List<User> unseen(BackendServer s, User u, String list, BiPredicate<User, User> picks) {
        List<User> users = new ArrayList<>();
        Set<String> shown = seen(u, list);
        for (User other : s.users.values()) {
            if (other != u && other.registered && other.accountStatus == 1 && !shown.contains(other.key)
                    && (u.number("gender") == 0 || other.number("gender") != u.number("gender")) && picks.test(u, other)) {
                users.add(other);
            }
        }
        return users;
    }

    /** Marks the users seen in this list and returns their cards. */
    private static Item[] show(User u, String list, List<User> users) {
        for (User other : users) seen(u, list).add(other.key);
        return cards(users);
    }

    private static Item[] cards(List<User> users) {
        Item[] items = new Item[users.size()];
        for (int i = 0; i < items.length; i++) items[i] = AccountCommands.card(users.get(i));
        return items;
    }


    /** The next local midnight (ms), when the filters and lists change. */
    private static long nextRefresh() {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        return next.getTimeInMillis();
    }
}
