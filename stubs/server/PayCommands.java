// Stand-in for the app's backend (not available): the candy store, top-up and VIP packages, pay orders and their
// payment check, bills, the super show prop paid with candy, the daily question and check-in, and the VIP
// and invite code in the own user's 10004 (cmdIds 12001, 12003-12006, 10019/10020 type 1, 10022, 10004). A payment
// counts only when the app reports it (12004): the Alipay result for the order, or the WeChat order it paid, and
// the pay provider (its stand-in) answers, as a backend asks it, that it paid that very order.
package server;

import app.net.message.CacheRequest3;
import app.net.message.Envelope2;
import app.net.message.PageEnvelope;
import app.net.message.PageQuery;
import app.net.message.PageResult;
import com.alipay.sdk.app.PayTask;
import com.client.protocol.service.pay.PayProto.PayOrder;
import com.google.protobuf.nano.MessageNano;
import com.solvano.base.util.CommonUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import org.json.JSONException;
import org.json.JSONObject;
import proto.api.model.wallet.response.BillResponse.BillData;
import proto.api.model.wallet.response.PurchaseResponse.PurchaseData;
import proto.extra.message.ConfigResponse;
import proto.mall.api.model.MallProps;
import proto.nano.api.account.msg.AccountRequest;
import proto.nano.api.account.msg.AccountResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.BackendServer.Failure;
import server.BackendServer.User;

final class PayCommands {
    /** Answer code when the candy balance is short of a price. */
    static final int NOT_ENOUGH_CANDY = 10004;
    /** Candy given by the daily answer or check-in. */
    static final int DAILY_REWARD = 5;
    /** The VIP's daily allowances of chats, high-score views and charm tests (the VIP rights banner). */
    static final int VIP_CHATS = 100;
    static final int VIP_HIGH_SCORES = 3;
    static final int VIP_CHARM_TESTS = 1;
    /**
     * The price table in candy, which the commands charge by and the own profile (10004) sends: a chat opened or
     * unlocked without free quota (11007); the high-score list once the day's free view is used, and its next batch
     * (10029); a charm test with no chance left (10006).
     */
    static final int CHAT_PRICE = 30;
    static final int HIGH_SCORE_PRICE = 20;
    static final int TEST_PRICE = 20;
    /** The candy and VIP packages on sale. */
    private static final PurchaseData.TariffPackage[] candyPackages = {candy(1, 60, 6), candy(2, 300, 30), candy(3, 680, 68)};
    private static final PurchaseData.VipTariffPackage[] vipPackages = {vip(101, 30, 30, "1个月"), vip(102, 68, 90, "3个月"),
            vip(103, 198, 360, "12个月")};
    private static final String SIGN_KEY = BackendServer.newId();

    /** An order made by 12003: the package, the pay way (1 Alipay, 2 WeChat), its amount in yuan. */
    private static final class Order {
        final String number = BackendServer.newId();
        final String prepayId = "wx" + number;
        final String userKey;
        final int payType;
        final PurchaseData.TariffPackage candy;
        final PurchaseData.VipTariffPackage vip;
        boolean paid;

        Order(String userKey, int payType, PurchaseData.TariffPackage candy, PurchaseData.VipTariffPackage vip) {
            this.userKey = userKey;
            this.payType = payType;
            this.candy = candy;
            this.vip = vip;
        }

        /** The pay provider's answer: Alipay knows the order by its number, WeChat by its prepay id. */
        boolean paidAtProvider() {
            return payType == 1 ? PayTask.isPaid(number) : WXAPIFactory.isPaid(prepayId);
        }

        String amount() {
            return String.format(Locale.US, "%.2f", candy != null ? candy.price : vip.price);
        }
    }

    private PayCommands() {
    }

    static void register(BackendServer s) {
        Map<String, Order> orders = new HashMap<>();
        int[] vipDays = {30, 90, 365};
        s.dailyQuestions.add(new String[]{"第一次约会，你更想去哪里？", "看电影", "吃火锅"});
        s.dailyQuestions.add(new String[]{"周末你更喜欢？", "宅在家", "出去玩"});

        // The packages, the own super show prop and the candy balance (sent as versionCode).
        s.on(12001, true, (h, u, req) -> {
            PurchaseData data = new PurchaseData();
            data.rechargeTariffPackage = candyPackages;
            data.vipTariffPackage = vipPackages;
            data.mallProps = new MallProps[]{superShow(u)};
            data.versionCode = u.candy;
            return data;
        });
        // A pay order for a package: start = pay way (1 Alipay, 2 WeChat), end = package id.
        s.on(12003, true, (h, u, req) -> {
            PageEnvelope.Range body = MessageNano.mergeFrom(new PageEnvelope(), req).body;
            Order order = null;
            for (PurchaseData.TariffPackage p : candyPackages) if (p.id == body.end) order = new Order(u.key, body.start, p, null);
            for (PurchaseData.VipTariffPackage p : vipPackages) if (p.id == body.end) order = new Order(u.key, body.start, null, p);
            if (order == null || (body.start != 1 && body.start != 2)) throw new Failure(BackendServer.FAILED, "商品或支付方式不存在");
            orders.put(order.number, order);
            PayOrder pay = new PayOrder();
            pay.internalOrderNumber = order.number;
            String subject = order.candy != null ? order.candy.coin + "真心币" : "VIP " + order.vip.duration;
            if (order.payType == 1) {
                pay.alipayInfo = new PayOrder.AlipayInfo();
                pay.alipayInfo.orderInfo = alipayOrder(order, subject);
            } else {
                pay.wxPayInfo = new PayOrder.WxPayInfo();
                pay.wxPayInfo.appId = "";
                pay.wxPayInfo.partnerId = "heyfive";
                pay.wxPayInfo.prepayId = order.prepayId;
                pay.wxPayInfo.nonceStr = BackendServer.newId();
                pay.wxPayInfo.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                pay.wxPayInfo.packageValue = "Sign=WXPay";
                pay.wxPayInfo.sign = CommonUtil.md5("appid=&noncestr=" + pay.wxPayInfo.nonceStr + "&package=Sign=WXPay&partnerid=heyfive"
                        + "&prepayid=" + pay.wxPayInfo.prepayId + "&timestamp=" + pay.wxPayInfo.timeStamp + "&key=" + SIGN_KEY);
            }
            return pay;
        });
        // The payment check: type 1 brings Alipay's result for the order, type 2 the WeChat order number the app paid.
        // An order the pay provider answered paid credits its candy or VIP days once; anything else answers unpaid.
        s.on(12004, true, (h, u, req) -> {
            AccountRequest.Params p = MessageNano.mergeFrom(new AccountRequest(), req).body;
            Order order = null;
            if (p.actionType == 1 && p.alipayInfo != null && "9000".equals(p.alipayInfo.resultStatus)) {
                try {
                    JSONObject result = new JSONObject(p.alipayInfo.result).getJSONObject("alipay_trade_app_pay_response");
                    order = orders.get(result.optString("out_trade_no"));
                    if (order != null && (!"10000".equals(result.optString("code")) || !order.amount().equals(result.optString("total_amount")))) {
                        order = null;
                    }
                } catch (JSONException e) {
                    order = null;
                }
            } else if (p.actionType == 2 && p.settings != null) {
                order = orders.get(p.settings.value);
            }
            if (order == null || order.paid || !order.userKey.equals(u.key) || order.payType != p.actionType
                    || !order.paidAtProvider()) {
                throw new Failure(BackendServer.FAILED, "订单未支付");
            }
            order.paid = true;
            long now = System.currentTimeMillis() / 1000;
            if (order.candy != null) {
                u.candy += order.candy.coin;
                bill(u, 1, order.candy.coin, "充值" + order.candy.coin + "真心币");
            } else {
                int days = vipDays[Arrays.asList(vipPackages).indexOf(order.vip)];
                u.vipUntil = Math.max(u.vipUntil, now) + days * 86400L;
            }
            AccountResponse.Data data = new AccountResponse.Data();
            data.type = p.actionType;
            data.state = 1;
            data.enabled = 1;
            data.detail = order.number;
            return data;
        });
        // Bills, newest first: start = page (from 1), end = page size.
        s.on(12005, true, (h, u, req) -> {
            PageEnvelope.Range page = MessageNano.mergeFrom(new PageEnvelope(), req).body;
            int size = Math.max(page.end, 1);
            int from = Math.max(page.start - 1, 0) * size;
            List<BillData.BillItem> bills = u.bills;
            BillData data = new BillData();
            data.bills = new BillData.BillItem[Math.max(0, Math.min(size, bills.size() - from))];
            for (int i = 0; i < data.bills.length; i++) data.bills[i] = bills.get(bills.size() - 1 - from - i);
            return data;
        });
        // The super show prop bought with candy at the chosen price; it shows until its duration ends.
        s.on(12006, true, (h, u, req) -> {
            int priceId = MessageNano.mergeFrom(new PageResult(), req).count.value;
            MallProps.MallPropsPrice price = null;
            for (MallProps.MallPropsPrice p : AccountCommands.superShow().prices) if (p.priceSelectId == priceId) price = p;
            if (price == null) throw new Failure(BackendServer.FAILED, "价格不存在");
            if (u.superShowUntil > System.currentTimeMillis()) throw new Failure(BackendServer.FAILED, "超级曝光进行中");
            if (u.candy < price.discountPrice) throw new Failure(NOT_ENOUGH_CANDY, "真心币不足");
            u.candy -= price.discountPrice;
            bill(u, 2, price.discountPrice, "超级曝光" + price.duration);
            int amount = Integer.parseInt(price.duration.replaceAll("\\D", ""));
            u.superShowUntil = System.currentTimeMillis() + amount * (price.duration.contains("小时") ? 3600000L : 60000L);
            ConfigResponse.Body body = new ConfigResponse.Body();
            body.mallProps = superShow(u);
            return body;
        });
        // The daily check-in, on a day without a question.
        s.on(10022, true, (h, u, req) -> {
            if (questionOfToday(s) >= 0) throw new Failure(BackendServer.FAILED, "请先回答今天的问题");
            dailyReward(u, "每日签到");
            return new ConfigResponse.Body();
        });
    }

    /**
     * The own profile (10004) also carries the VIP level, its expiry (s) and remaining daily rights (limits: first
     * expiry, second high-score views; the third, the charm tests left, CharmCommands adds), the free chats left with
     * a VIP's daily ones, the invite code, the prices, whether VIP and candy are on sale, and the user type and care
     * flag the world gave the user.
     */
    static void ownProfile(Envelope2.Payload payload, User u) {
        dailyChats(u);
        payload.meta.chatCount = u.chatQuota;
        payload.limits = new Envelope2.Payload.Limits();
        if (u.vipUntil > System.currentTimeMillis() / 1000) {
            payload.meta.vipLevel = Math.max(payload.meta.vipLevel, 1);
            payload.limits.first = (int) u.vipUntil;
            payload.limits.second = VIP_HIGH_SCORES;
        }
        payload.extra.inviteCode = u.key.substring(0, 6).toUpperCase(Locale.US);
        // No chat discount here: the original, discount and thanks prices are the chat price it charges.
        payload.extra.chatPrice = CHAT_PRICE;
        payload.extra.originalPrice = CHAT_PRICE;
        payload.extra.discountPrice = CHAT_PRICE;
        payload.extra.thanksChatPrice = CHAT_PRICE;
        payload.extra.highScorePrice = HIGH_SCORE_PRICE;
        payload.extra.testPrice = TEST_PRICE;
        payload.extra.vipPayEnabled = vipPackages.length > 0 ? 1 : 0;
        payload.extra.pricePayEnabled = candyPackages.length > 0 ? 1 : 0;
        payload.extra.userType = u.userType;
        payload.extra.careUserFlag = u.careUserFlag;
    }

    /** A VIP's free chats are VIP_CHATS again on each new day. */
    static void dailyChats(User u) {
        if (u.vip() && u.chatDay != BackendServer.today()) {
            u.chatDay = BackendServer.today();
            u.chatQuota = VIP_CHATS;
        }
    }

    /** The daily reward card (10019 type 1): taken today (count 2), or today's question, or a check-in (no item). */
    static CacheRequest3.Options dailyCard(BackendServer s, User u) {
        boolean taken = u.rewardDay == BackendServer.today();
        int question = questionOfToday(s);
        CacheRequest3.Options options = new CacheRequest3.Options();
        if (!taken && question >= 0) {
            String[] q = s.dailyQuestions.get(question);
            options = DiscoveryCommands.options(question + 1, q[0], q[1], q[2]);
        }
        options.count = taken ? 2 : 1;
        options.offset = 1;
        return options;
    }

    /** The answer to today's question (10020 type 1; page = question id, limit = answer 1 or 2). */
    static void dailyAnswer(BackendServer s, User u, PageQuery.PageRange answer) {
        if (answer.page != questionOfToday(s) + 1 || answer.limit < 1 || answer.limit > 2) {
            throw new Failure(BackendServer.FAILED, "今天没有这道题");
        }
        dailyReward(u, "每日问答");
    }

    /** The own super show prop: on sale (propState 2), or showing until its end (propState 1, state 5). */
    private static MallProps superShow(User u) {
        MallProps props = AccountCommands.superShow();
        if (u.superShowUntil > System.currentTimeMillis()) {
            props.propState = 1;
            props.state = 5;
            props.endTime = u.superShowUntil;
        }
        return props;
    }

    private static void dailyReward(User u, String title) {
        if (u.rewardDay == BackendServer.today()) throw new Failure(BackendServer.FAILED, "今天已经领取过了");
        u.rewardDay = BackendServer.today();
        u.candy += DAILY_REWARD;
        bill(u, 1, DAILY_REWARD, title);
    }

    /** Index of today's question (one per day, in turn), or -1 when there are none. */
    private static int questionOfToday(BackendServer s) {
        return s.dailyQuestions.isEmpty() ? -1 : BackendServer.today() % s.dailyQuestions.size();
    }

    static void bill(User u, int type, int amount, String title) {
        BillData.BillItem bill = new BillData.BillItem();
        bill.type = type;
        bill.amount = amount;
        bill.title = title;
        bill.time = System.currentTimeMillis() / 1000;
        u.bills.add(bill);
    }

    /** An order string in Alipay's app-pay form; biz_content holds the order number and amount. */
    private static String alipayOrder(Order order, String subject) {
        try {
            String biz = new JSONObject().put("out_trade_no", order.number).put("total_amount", order.amount())
                    .put("subject", subject).put("product_code", "QUICK_MSECURITY_PAY").toString();
            String content = "app_id=heyfive&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + System.currentTimeMillis() / 1000 + "&version=1.0";
            return content + "&sign=" + CommonUtil.md5(content + SIGN_KEY);
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PurchaseData.TariffPackage candy(int id, int coin, float price) {
        PurchaseData.TariffPackage p = new PurchaseData.TariffPackage();
        p.id = id;
        p.coin = coin;
        p.count = coin;
        p.price = price;
        p.cost = price;
        return p;
    }

    private static PurchaseData.VipTariffPackage vip(int id, float price, float originalPrice, String duration) {
        PurchaseData.VipTariffPackage p = new PurchaseData.VipTariffPackage();
        p.id = id;
        p.price = price;
        p.originalPrice = originalPrice;
        p.discountPrice = originalPrice;
        p.duration = duration;
        p.priceText = "¥" + (int) price;
        return p;
    }
}
