// Stand-in for the app's backend (not available): start-up settings, sign-in, registration, profile, uploads,
// analytics marks and push tokens (cmdIds 13002, 10001-10005, 10901, 13001, 13005), read and answered with the
// app's own message classes.
package server;

import app.net.api.chat.message.RegisterRequest.RegisterInfo;
import app.net.api.main.message.LoginResponse;
import app.net.api.main.message.TagListResponse;
import app.net.common.Extra;
import app.net.common.Item;
import app.net.message.CacheUpdate;
import app.net.message.Envelope2;
import app.net.message.KeyRequest;
import app.net.message.Notice;
import app.net.message.Record;
import app.net.message.RegisterRequest;
import app.net.message.TagListEnvelope;
import com.google.protobuf.nano.MessageNano;
import proto.mall.api.model.MallProps;
import proto.nano.api.common.msg.MarkReport;
import proto.nano.api.common.msg.SettingsResponse.AccountInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import server.BackendServer.Failure;
import server.BackendServer.User;

final class AccountCommands {
    private static final Random random = new Random();
    private static final String[] constellations = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month from which the next sign begins. */
    private static final int[] signStarts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private AccountCommands() {
    }

    static void register(BackendServer s) {
        // Start-up settings: the super show prop, the user key of a known user (who takes the app's new session
        // id: the app makes one at every start), the mall version and the upgrade rule for the header's release.
        s.on(13002, false, (h, u, req) -> {
            AccountInfo info = new AccountInfo();
            if (u != null && !h.session.isEmpty()) s.sessions.put(h.session, u.key);
            info.userKey = u == null ? "" : u.key;
            info.superShowInfo = new MallProps[]{superShow()};
            info.openState = 1;
            info.mallVersion = 1;
            if (h.release < s.latestRelease) {
                info.upgradeInfo = new AccountInfo.UpgradeInfo();
                info.upgradeInfo.version = s.latestVersion;
                info.upgradeInfo.content = s.releaseNotes;
                info.upgradeInfo.type = h.release < s.minRelease ? 1 : 0;
                info.upgradeInfo.downloadUrl = s.url() + "download/" + s.latestVersion;
            }
            return info;
        });
        // Sends a sign-in code to a phone number.
        s.on(10001, false, (h, u, req) -> {
            String phone = MessageNano.mergeFrom(new KeyRequest(), req).body.key;
            if (phone == null || !phone.matches("\\d{11}")) throw new Failure(BackendServer.FAILED, "手机号码格式不正确");
            String code = String.valueOf(1000 + random.nextInt(9000));
            s.smsCodes.put(phone, code);
            System.out.println("[server] sign-in code for " + phone + ": " + code);
            return null;
        });
        // Signs in with phone (label name) and code (label version); a new phone makes a new user.
        s.on(10002, false, (h, u, req) -> {
            CacheUpdate.Label label = MessageNano.mergeFrom(new CacheUpdate(), req).body;
            String code = s.smsCodes.get(label.name);
            if (code == null || !code.equals(String.valueOf(label.version))) {
                throw new Failure(BackendServer.FAILED, "验证码错误");
            }
            s.smsCodes.remove(label.name);
            User user = s.userByPhone(label.name);
            if (user == null) user = s.newUser(label.name);
            return signIn(user, user.accountStatus == 1 ? s.signIn(user) : "");
        });
        // Registration: the register wizard's profile fields and photo keys.
        s.on(10003, true, (h, u, req) -> {
            RegisterRequest.RegisterRequestBody b = MessageNano.mergeFrom(new RegisterRequest(), req).body;
            if (b.nickname.isEmpty() || b.avator.length == 0) throw new Failure(BackendServer.FAILED, "请填写昵称并上传照片");
            u.profile.put("nickname", b.nickname);
            u.profile.put("gender", String.valueOf(b.gender));
            u.profile.put("sex_orientation", String.valueOf(b.orientation));
            u.profile.put("date_of_birth", String.valueOf(b.birthday));
            u.profile.put("province", b.province);
            u.profile.put("city", b.city);
            u.profile.put("edu_status", String.valueOf(b.eduStatus));
            u.profile.put("industry", String.valueOf(b.industry));
            u.profile.put("career", String.valueOf(b.career));
            u.profile.put("device_id", b.deviceId);
            u.profile.put("channel", b.channel);
            u.photos.clear();
            Collections.addAll(u.photos, b.avator);
            u.photosChanged();
            u.registered = true;
            return signIn(u, h.session);
        });
        // One upload token per object key; the upload (multipart POST) must bring the token of its key.
        s.on(10901, true, (h, u, req) -> {
            TagListResponse.Data data = new TagListResponse.Data();
            String[] keys = MessageNano.mergeFrom(new TagListEnvelope(), req).body.tags;
            data.results = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                String policy = "{\"scope\":\"heyfive:" + keys[i] + "\",\"deadline\":"
                        + (System.currentTimeMillis() / 1000 + 3600) + "}";
                data.results[i] = "local:" + BackendServer.newId() + ":" + Base64.getUrlEncoder()
                        .encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                s.uploadTokens.put(data.results[i], keys[i]);
            }
            return data;
        });
        // A user's profile (own or another's): the user card, the extra details and the relation in count.
        s.on(10004, true, (h, u, req) -> {
            String key = MessageNano.mergeFrom(new KeyRequest(), req).body.key;
            User target = s.users.get(key);
            if (target == null) throw new Failure(BackendServer.FAILED, "用户不存在");
            Envelope2.Payload payload = new Envelope2.Payload();
            payload.meta = card(target);
            // The charm status: 2 with a charm test that has its result, 1 without (the profile's no-score tag).
            payload.meta.charmStatus = s.charm.hasResult(target.key) ? 2 : 1;
            payload.extra = new Extra();
            payload.extra.height = target.number("height");
            payload.extra.figure = target.number("figure");
            payload.extra.blood = target.number("blood_type");
            payload.extra.smoking = target.number("smoking");
            payload.extra.drinking = target.number("drinking");
            payload.count = target == u ? 0 : s.social.relation(u, target);
            if (target == u) {
                PayCommands.ownProfile(payload, u);
                payload.meta.verifyState = u.verifyState;
                payload.meta.verifyStartTime = u.verifyStart;
                payload.meta.failReasons = u.failReasons;
                s.charm.ownProfile(payload, u);
            }
            return payload;
        });
        // Updates profile fields by name; img_url_1..n replace the photos.
        s.on(10005, true, (h, u, req) -> {
            Record.Index.Key[] keys = MessageNano.mergeFrom(new Record(), req).index.keys;
            String[] photos = new String[keys.length];
            int count = 0;
            for (Record.Index.Key k : keys) {
                if (k.name.startsWith("img_url_")) {
                    int n = Integer.parseInt(k.name.substring(8));
                    if (n < 1 || n > photos.length) throw new Failure(BackendServer.FAILED, "照片序号错误");
                    photos[n - 1] = k.value;
                    count = Math.max(count, n);
                } else {
                    u.profile.put(k.name, k.value);
                }
            }
            java.util.List<String> sent = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) if (photos[i] != null) sent.add(photos[i]);
            if (count > 0 && !sent.equals(u.photos)) {
                u.photos.clear();
                u.photos.addAll(sent);
                u.photosChanged();
            }
            Notice.Flag flag = new Notice.Flag();
            flag.enabled = true;
            return flag;
        });
        // Analytics marks (also sent before sign-in).
        s.on(13001, false, (h, u, req) -> {
            Collections.addAll(s.marks, MessageNano.mergeFrom(new MarkReport(), req).body.marks);
            return null;
        });
        // Push token of the device, by push type.
        s.on(13005, true, (h, u, req) -> {
            RegisterInfo info = MessageNano.mergeFrom(new app.net.api.chat.message.RegisterRequest(), req).body;
            u.pushTokens.put(info.type, info);
            return null;
        });
    }

    private static LoginResponse.VerifyCodeData signIn(User user, String session) {
        LoginResponse.VerifyCodeData data = new LoginResponse.VerifyCodeData();
        data.userKey = user.key;
        data.sessionId = session;
        data.accountStatus = user.accountStatus;
        data.isNewUser = !user.registered;
        data.freezeContent = user.freezeContent;
        return data;
    }

    static Item card(User user) {
        Item item = new Item();
        item.userKey = user.key;
        item.nickname = user.profile.containsKey("nickname") ? user.profile.get("nickname") : "";
        item.gender = user.number("gender");
        item.orientation = user.number("sex_orientation");
        item.province = user.profile.containsKey("province") ? user.profile.get("province") : "";
        item.city = user.profile.containsKey("city") ? user.profile.get("city") : "";
        item.eduStatus = user.number("edu_status");
        item.industry = user.number("industry");
        item.career = user.number("career");
        item.height = user.number("height");
        item.avator = user.photos.toArray(new String[0]);
        item.accountStatus = user.accountStatus;
        item.chatCount = user.chatQuota;
        item.vipLevel = user.vipLevel;
        item.giftChatQuota = user.candy;
        item.dateOfBirth = user.number("date_of_birth");
        if (user.profile.containsKey("date_of_birth")) {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(item.dateOfBirth * 1000L);
            Calendar now = Calendar.getInstance();
            int month = birth.get(Calendar.MONTH);
            int day = birth.get(Calendar.DAY_OF_MONTH);
            item.age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < month || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                item.age--;
            }
            item.constellation = constellations[day < signStarts[month] ? month : month + 1];
        }
        return item;
    }

    /** The super show prop (type 1, shown on page 3: the high-score lists) and its prices, not running (propState 2). */
    static MallProps superShow() {
        MallProps props = new MallProps();
        props.propType = 1;
        props.page = 3;
        props.title = "超级曝光";
        props.description = "让更多人第一时间看到你";
        props.propState = 2;
        props.isDiscount = 1;
        props.prices = new MallProps.MallPropsPrice[]{price(1, 30, 20, "30分钟"), price(2, 100, 60, "2小时")};
        return props;
    }

    private static MallProps.MallPropsPrice price(int id, int original, int discount, String duration) {
        MallProps.MallPropsPrice price = new MallProps.MallPropsPrice();
        price.priceSelectId = id;
        price.originalPrice = original;
        price.discountPrice = discount;
        price.isDiscount = original == discount ? 0 : 1;
        price.duration = duration;
        return price;
    }
}
