// Stand-in for the app's backend (not available): rating others and the charm test (cmdIds 10006-10011, 10014,
// 10023, 10025, 10028, 13003, and the charm state of the own profile, 10004). It keeps every score given (rater,
// target, score, time), each user's charm tests, free chances and a VIP's daily tests, the users removed from one's
// high-score lists and the page times, and computes each answer from them.
package server;

import app.net.api.main.message.AccountResponse;
import app.net.common.Item;
import app.net.message.CacheConfig;
import app.net.message.CacheResponse;
import app.net.message.CharmRewardResponse;
import app.net.message.CharmHistoryMessage;
import app.net.message.Envelope2;
import app.net.message.NameBundle;
import app.net.message.PageEnvelope;
import app.net.message.PageQuery;
import app.net.message.PageResult;
import app.net.message.PairEnvelope;
import app.net.message.Response;
import app.net.message.Snapshot;
import app.net.social.PageList;
import com.avos.avoscloud.im.v2.LocalIMServer;
import com.google.protobuf.nano.MessageNano;
import proto.mall.api.model.MallProps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.Failure;
import server.BackendServer.User;

public final class CharmCommands {
    /** Answer code of a charm test asked for with no chance left (the app opens the top-up screen). */
    public static final int NO_CHANCES = 10005;
    /** Ratings a charm test needs before its result is final; a score from 4 up counts as high. */
    static final int RESULT_RATINGS = 3;
    static final int HIGH = 4;
    static final long DAY_MS = 24 * 3600 * 1000L;

    /** One score given by rater to target. */
    public static final class Score {
        public final String rater;
        public final String target;
        public final int score;
        public final long time;

        Score(String rater, String target, int score, long time) {
            this.rater = rater;
            this.target = target;
            this.score = score;
            this.time = time;
        }
    }

    /** One charm test: the ratings received from its start make its score. */
    public static final class Test {
        public final int recordId;
        public final long start;
        public final String avatar;

        Test(int recordId, long start, String avatar) {
            this.recordId = recordId;
            this.start = start;
            this.avatar = avatar;
        }
    }

    private final BackendServer s;
    final List<Score> scores = new ArrayList<>();
    final Map<String, List<Test>> tests = new HashMap<>();
    final Map<String, Integer> chances = new HashMap<>();
    /** "user/day" -> the VIP's charm tests taken that day */
    final Map<String, Integer> vipTests = new HashMap<>();
    /** card id handed out by 10007 -> {rater, target} */
    final Map<Integer, String[]> cards = new LinkedHashMap<>();
    /** user key -> the users they removed from their high-score lists (10011) */
    public final Map<String, Set<String>> removed = new HashMap<>();
    /** "user/page" -> when the open visit of that page began (13003) */
    final Map<String, Long> pageOpened = new HashMap<>();
    private int nextId = 1;

    private CharmCommands(BackendServer s) {
        this.s = s;
    }

    static CharmCommands register(BackendServer s) {
        CharmCommands c = new CharmCommands(s);
        // Starts a charm test: takes a free chance (a new user has one), else one of a VIP's daily tests, else the
        // price in candy, and opens a record.
        s.on(10006, true, (h, u, req) -> {
            MessageNano.mergeFrom(new PageEnvelope(), req);
            int left = c.chances(u.key);
            if (left > 0) {
                c.chances.put(u.key, left - 1);
            } else if (c.vipTestsLeft(u) > 0) {
                c.vipTests.merge(u.key + "/" + BackendServer.today(), 1, Integer::sum);
            } else if (u.candy >= PayCommands.TEST_PRICE) {
                u.candy -= PayCommands.TEST_PRICE;
                PayCommands.bill(u, 2, PayCommands.TEST_PRICE, "魅力测试");
            } else {
                throw new Failure(NO_CHANCES, "魅力测试次数不足");
            }
            Test test = new Test(c.nextId++, System.currentTimeMillis(), u.photos.isEmpty() ? "" : u.photos.get(0));
            c.tests.computeIfAbsent(u.key, k -> new ArrayList<>()).add(test);
            CharmRewardResponse.Data data = new CharmRewardResponse.Data();
            data.uid = test.recordId;
            data.token = h.session;
            return data;
        });
        // The next user to rate: a registered user with photos, of the other gender, that the rater has neither
        // rated nor been handed already; the body is empty when nobody is left.
        BackendServer.Command next = (h, u, req) -> {
            CacheConfig.Options options = new CacheConfig.Options();
            for (User other : s.users.values()) {
                if (other == u || !other.registered || other.photos.isEmpty() || c.rated(u.key, other.key)
                        || (u.number("gender") != 0 && other.number("gender") == u.number("gender"))) continue;
                options.limit = c.nextId++;
                options.policy = AccountCommands.card(other);
                c.cards.put(options.limit, new String[]{u.key, other.key});
                break;
            }
            return options;
        };
        s.on(10007, true, next);
        s.on(10023, true, next);
        // A score of 1 to 5 for a handed card; answers the target's new average.
        s.on(10008, true, (h, u, req) -> {
            PairEnvelope.Span span = MessageNano.mergeFrom(new PairEnvelope(), req).body;
            String[] card = c.cards.get(span.start);
            if (card == null || !card[0].equals(u.key)) throw new Failure(BackendServer.FAILED, "评分已失效");
            if (span.end < 1 || span.end > 5) throw new Failure(BackendServer.FAILED, "分数须为1到5分");
            c.cards.remove(span.start);
            c.score(u.key, card[1], span.end, System.currentTimeMillis());
            CacheResponse.Result result = new CacheResponse.Result();
            result.status = Math.round(c.average(card[1], 0));
            return result;
        });
        // The latest charm test: its raters, score and result, and the rank of the user's average among all users.
        s.on(10009, true, (h, u, req) -> {
            Test test = c.latest(u.key);
            AccountResponse.Data data = new AccountResponse.Data();
            data.phone = u.phone;
            data.totalUsers = s.users.size();
            data.rankValue = c.rank(u.key);
            if (test == null) return data;
            List<AccountResponse.Data.Entry> entries = new ArrayList<>();
            for (Score score : c.scores) {
                if (!score.target.equals(u.key) || score.time < test.start) continue;
                AccountResponse.Data.Entry entry = new AccountResponse.Data.Entry();
                entry.level = score.score;
                entry.userInfo = c.card(score.rater, score.time);
                entries.add(0, entry);
            }
            data.recordId = test.recordId;
            data.scoreMeUserList = entries.toArray(new AccountResponse.Data.Entry[0]);
            data.score = Math.round(c.average(u.key, test.start));
            data.showResult = entries.size() >= RESULT_RATINGS;
            data.canRescore = data.showResult && data.score >= 3;
            return data;
        });
        // The user's charm tests, newest first.
        s.on(10014, true, (h, u, req) -> {
            CharmHistoryMessage.HistoryData data = new CharmHistoryMessage.HistoryData();
            List<CharmHistoryMessage.HistoryData.CharmHistory> items = new ArrayList<>();
            for (Test test : c.tests.getOrDefault(u.key, new ArrayList<>())) {
                CharmHistoryMessage.HistoryData.CharmHistory item = new CharmHistoryMessage.HistoryData.CharmHistory();
                item.avator = test.avatar;
                item.score = Math.round(c.average(u.key, test.start));
                item.time = test.start / 1000;
                items.add(0, item);
            }
            data.items = items.toArray(new CharmHistoryMessage.HistoryData.CharmHistory[0]);
            return data;
        });
        // Who scored me high (page = type 1) or whom I scored high (2): page limit of total per page. Entries older
        // than 24 h are only counted (with up to three of them to show) unless the user is VIP.
        s.on(10025, true, (h, u, req) -> {
            PageQuery.PageRange range = MessageNano.mergeFrom(new PageQuery(), req).range;
            boolean vip = u.vip();
            long now = System.currentTimeMillis();
            List<Item> fresh = new ArrayList<>();
            List<Item> old = new ArrayList<>();
            for (Item item : c.highScores(u.key, range.page)) {
                (vip || now - item.lastTime * 1000 < DAY_MS ? fresh : old).add(item);
            }
            Snapshot.Batch batch = new Snapshot.Batch();
            batch.pages = page(fresh, range.limit, range.total);
            batch.count = old.size();
            batch.extras = old.subList(0, Math.min(3, old.size())).toArray(new Item[0]);
            return batch;
        });
        // The whole high-score history of a type (offset), page by page (limit users a page).
        s.on(10010, true, (h, u, req) -> {
            PageQuery.PageRange range = MessageNano.mergeFrom(new PageQuery(), req).range;
            PageList.Entries entries = new PageList.Entries();
            entries.entries = page(c.highScores(u.key, range.offset), range.page, range.limit);
            return entries;
        });
        // Removes users from the caller's high-score lists.
        s.on(10011, true, (h, u, req) -> {
            String[] keys = MessageNano.mergeFrom(new NameBundle(), req).names.values;
            if (keys.length == 0) throw new Failure(BackendServer.FAILED, "请选择用户");
            for (String key : keys) if (!s.users.containsKey(key)) throw new Failure(BackendServer.FAILED, "用户不存在");
            for (String key : keys) c.removed.computeIfAbsent(u.key, k -> new HashSet<>()).add(key);
            return null;
        });
        // The charm report of the latest test: name, photo, title by score, average, the raters' count.
        s.on(10028, true, (h, u, req) -> {
            MessageNano.mergeFrom(new PageResult(), req);
            Test test = c.latest(u.key);
            if (test == null) throw new Failure(BackendServer.FAILED, "还没有魅力测试");
            Response.Info info = new Response.Info();
            info.name = u.profile.containsKey("nickname") ? u.profile.get("nickname") : "";
            info.path = test.avatar;
            info.score = c.testScore(u.key, test);
            String[] titles = {"潜力新人", "潜力新人", "小有魅力", "魅力达人", "万人迷", "颜值天花板"};
            info.label = titles[Math.round(info.score)];
            info.summary = c.ratings(u.key, test.start) + "人为你打分";
            info.tags = new String[0];
            return info;
        });
        // A page opened or left (start = page, end = 1 opened, 2 left).
        s.on(13003, true, (h, u, req) -> {
            PageEnvelope.Range range = MessageNano.mergeFrom(new PageEnvelope(), req).body;
            String key = u.key + "/" + range.start;
            if (range.end == 1) c.pageOpened.put(key, System.currentTimeMillis());
            if (range.end == 2) c.pageOpened.remove(key);
            return null;
        });
        return c;
    }

    /** Records that rater scored target; a target in a charm test gets system mail 5 (its ranking changed). */
    public synchronized void score(String rater, String target, int score, long time) {
        scores.add(new Score(rater, target, score, time));
        if (latest(target) != null) LocalIMServer.sendSystemMail(target, "{\"action\":5}");
    }

    /** Whether a charm test of the user has its result: RESULT_RATINGS ratings since the first one began (10009). */
    synchronized boolean hasResult(String userKey) {
        List<Test> list = tests.get(userKey);
        return list != null && !list.isEmpty() && ratings(userKey, list.get(0).start) >= RESULT_RATINGS;
    }

    /**
     * The own profile (10004): the charm tests taken (state), the latest one's status (source: 1 on, 2 with its result)
     * and score, the test's prices and free chances (range), and all tests left today (limits.third, VIP's included).
     */
    synchronized void ownProfile(Envelope2.Payload payload, User u) {
        Test test = latest(u.key);
        payload.meta.state = tests.getOrDefault(u.key, new ArrayList<>()).size();
        if (test != null) {
            boolean result = ratings(u.key, test.start) >= RESULT_RATINGS;
            payload.meta.source = result ? 2 : 1;
            if (result) payload.meta.charmScore = testScore(u.key, test);
        }
        payload.range = new Envelope2.Payload.Range();
        payload.range.min = PayCommands.TEST_PRICE;
        payload.range.max = PayCommands.TEST_PRICE;
        payload.range.step = chances(u.key);
        payload.limits.third = chances(u.key) + vipTestsLeft(u);
    }

    /** A VIP's charm tests left today. */
    private int vipTestsLeft(User u) {
        return u.vip() ? PayCommands.VIP_CHARM_TESTS - vipTests.getOrDefault(u.key + "/" + BackendServer.today(), 0) : 0;
    }

    /** A charm test's score: the average of the ratings since it began, to one decimal (10028, 10004). */
    private float testScore(String userKey, Test test) {
        return Math.round(average(userKey, test.start) * 10) / 10f;
    }

    /** The scores given to a user since a time. */
    private int ratings(String userKey, long since) {
        int count = 0;
        for (Score score : scores) if (score.target.equals(userKey) && score.time >= since) count++;
        return count;
    }

    public synchronized List<Score> scores() {
        return new ArrayList<>(scores);
    }

    public synchronized int chances(String userKey) {
        return chances.getOrDefault(userKey, 1);
    }

    public synchronized void setChances(String userKey, int count) {
        chances.put(userKey, count);
    }

    public synchronized List<Test> tests(String userKey) {
        return new ArrayList<>(tests.getOrDefault(userKey, new ArrayList<>()));
    }

    /** The user keys on a user's high-score list of a type (1 who scored me high, 2 whom I scored high). */
    public synchronized List<String> highScoreKeys(String userKey, int type) {
        List<String> keys = new ArrayList<>();
        for (Item item : highScores(userKey, type)) keys.add(item.userKey);
        return keys;
    }

    /** Whether the charm page of that user is open now (13003). */
    public synchronized boolean pageOpen(String userKey, int page) {
        return pageOpened.containsKey(userKey + "/" + page);
    }

    private boolean rated(String rater, String target) {
        for (Score score : scores) if (score.rater.equals(rater) && score.target.equals(target)) return true;
        for (String[] card : cards.values()) if (card[0].equals(rater) && card[1].equals(target)) return true;
        return false;
    }

    private Test latest(String userKey) {
        List<Test> list = tests.get(userKey);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The average of the scores given to a user since a time (0: all). */
    private float average(String userKey, long since) {
        int sum = 0;
        int count = 0;
        for (Score score : scores) {
            if (score.target.equals(userKey) && score.time >= since) {
                sum += score.score;
                count++;
            }
        }
        return count == 0 ? 0 : (float) sum / count;
    }

    /** 1 + the users whose average is below this user's; 0 while nobody has scored them. */
    private int rank(String userKey) {
        float mine = average(userKey, 0);
        if (mine == 0) return 0;
        int below = 0;
        for (String other : s.users.keySet()) if (!other.equals(userKey) && average(other, 0) < mine) below++;
        return below + 1;
    }

    private Item card(String userKey, long time) {
        Item item = AccountCommands.card(s.users.get(userKey));
        item.lastTime = time / 1000;
        return item;
    }

    /** Type 1: who scored the user high; 2: whom the user scored high. One entry per user, newest first. */
    private List<Item> highScores(String userKey, int type) {
        Set<String> seen = new HashSet<>(removed.getOrDefault(userKey, new HashSet<>()));
        List<Item> items = new ArrayList<>();
        List<Score> newest = new ArrayList<>(scores);
        newest.sort((a, b) -> Long.compare(b.time, a.time));
        for (Score score : newest) {
            String other = type == 1 ? score.rater : score.target;
            if (score.score >= HIGH && (type == 1 ? score.target : score.rater).equals(userKey) && seen.add(other)) {
                items.add(card(other, score.time));
            }
        }
        return items;
    }

    private static Item[] page(List<Item> items, int page, int size) {
        int from = Math.min(items.size(), Math.max(0, page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size)).toArray(new Item[0]);
    }
}
