// Stand-in for the app's backend (not available): an HTTP server on 127.0.0.1 that takes the app's POSTs of
// protobuf bytes {1: request header, 2: body} at any path, dispatches on the `cmdId` HTTP header and answers
// {1: Header2{code, message}, 2: body}, computed from what it keeps in memory. It is also the Qiniu upload host
// (multipart POSTs of key, token, file) and the image host (GET /img/<key>). The commands are in *Commands.java.
package server;

import app.net.common.Header2;
import com.client.protocol.common.Header;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {
    /** Answer code of a call whose header names no signed-in session (the app signs the user out on it). */
    public static final int SIGNED_OUT = 11002;
    /** Answer code of a refused request (bad input, wrong sign-in code, unknown user...). */
    public static final int FAILED = 1;

    /** One command: reads its request from the bytes and returns the answer's body (null: header only). */
    interface Command {
        MessageNano run(Header header, User user, byte[] request) throws IOException;
    }

    /** Thrown by a command to answer with a non-zero code and a message. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A user as stored: profile fields under the names the app sends them by (10003, 10005), photo keys. */
    public static final class User {
        public final String key;
        public final String phone;
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final List<String> photos = new ArrayList<>();
        public boolean registered;
        /** The photo review: 0 under review since verifyStart (ms), 1 passed, 2 failed for failReasons. */
        public int verifyState = 1;
        public long verifyStart;
        public String failReasons = "";
        /** 1 normal, 2 frozen (with freezeContent). */
        public int accountStatus = 1;
        public String freezeContent = "";
        /** Free chats left, VIP level (0: none) and candy balance, as the profile (10004) carries them. */
        public int chatQuota, vipLevel, candy;
        /** Push token registrations (13005) by push type. */
        public final Map<Integer, app.net.api.chat.message.RegisterRequest.RegisterInfo> pushTokens = new HashMap<>();
        /** Charm score (average rating). */
        public double score;
        public final long registeredAt = System.currentTimeMillis();
        /** Users already shown to this user, by list ("meet", "high", "new", "filter<modelId>"). */
        public final Map<String, java.util.Set<String>> seen = new HashMap<>();
        /** Meet cards acted on (10032): user key -> action. */
        public final Map<String, Integer> meetActions = new LinkedHashMap<>();
        /** Thanks this user gave (11006): user key -> times. */
        public final Map<String, Integer> thanks = new LinkedHashMap<>();
        /** Filter questions answered (10020 type 2): question id -> answer 1|2. */
        public final Map<Integer, Integer> answers = new LinkedHashMap<>();
        /** Epoch day of the day's free high-score view; end of the running super show (ms). */
        public long highScoreDay = -1;
        public long superShowUntil;
        /** VIP end (unix s), the day of the last daily reward and of the VIP's last daily chats, bills (12005). */
        public long vipUntil;
        public int rewardDay, chatDay;
        public final List<proto.api.model.wallet.response.BillResponse.BillData.BillItem> bills = new ArrayList<>();
        /** Notifications (10013), newest first, and the feedback texts sent (10021). */
        public final List<app.net.message.NotificationProto.NotiListResponse.NotiItem> notifications = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();
        /** What no rule of the app decides, given by the world (markUser): the user type and the care-ranking flag. */
        int userType, careUserFlag;

        User(String key, String phone) {
            this.key = key;
            this.phone = phone;
        }

        /** New photos (registration, 10005) go under review. */
        void photosChanged() {
            verifyState = 0;
            verifyStart = System.currentTimeMillis();
            failReasons = "";
        }

        /** VIP: a level given, or a VIP bought (12004) that has not expired. */
        public boolean vip() {
            return vipLevel > 0 || vipUntil > System.currentTimeMillis() / 1000;
        }

        public int number(String field) {
            try {
                return Integer.parseInt(profile.get(field));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Map<Integer, Command> commands = new HashMap<>();
    private final Map<Integer, Boolean> needsSession = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> userByPhone = new HashMap<>();
    /** session id -> user key */
    final Map<String, String> sessions = new HashMap<>();
    /** phone -> sign-in code sent by 10001 */
    final Map<String, String> smsCodes = new HashMap<>();
    /** upload token -> the object key it allows */
    final Map<String, String> uploadTokens = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final List<proto.nano.api.common.msg.MarkReport.Body.Mark> marks = new ArrayList<>();
    /** The daily questions {question, answer 1, answer 2}, one a day in turn; none: the daily check-in. */
    public final List<String[]> dailyQuestions = new ArrayList<>();
    /** The newest release (versionCode, name, notes) and the oldest release still allowed to run. */
    int latestRelease;
    int minRelease;
    String latestVersion = "";
    String releaseNotes = "";

    /** Scores, charm tests and chances (CharmCommands). */
    public final CharmCommands charm;
    private final HttpServer http;
    /** Conversations, blocks, reports (SocialCommands). */
    public final SocialCommands social;

    public BackendServer() throws IOException {
        this(0);
    }

    /** A server on 127.0.0.1:port (0: any free port); start() opens it. */
    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountCommands.register(this);
        charm = CharmCommands.register(this);
        DiscoveryCommands.register(this);
        PayCommands.register(this);
        MiscCommands.register(this);
        social = SocialCommands.register(this);
    }

    void on(int cmdId, boolean signedIn, Command command) {
        commands.put(cmdId, command);
        needsSession.put(cmdId, signedIn);
    }

    /** Today as a day number (days since 1970-01-01 in this machine's time zone). */
    static int today() {
        return (int) LocalDate.now().toEpochDay();
    }

    /** A registered user as addUser(phone, nickname) makes one, with a gender (1 f / 2 m) and a city. */
    public synchronized User addUser(String phone, String nickname, int gender, String city) {
        User user = addUser(phone, nickname);
        user.profile.put("gender", String.valueOf(gender));
        user.profile.put("city", city);
        return user;
    }

    public BackendServer start() {
        http.start();
        System.out.println("[server] listening on " + url());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app posts its commands to. */
    public String url() {
        return "http://" + upHost() + "/";
    }

    /** The image base URL (the app's imageCloudUrl): url of an uploaded object = imageUrl() + key. */
    public String imageUrl() {
        return url() + "img/";
    }

    /** "127.0.0.1:port": the Qiniu upload host (plain http) that UploadHelper.setUpHost takes. */
    public String upHost() {
        return "127.0.0.1:" + port();
    }

    /** The sign-in code last sent to phone by 10001, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User user(String userKey) {
        return users.get(userKey);
    }

    public synchronized User userByPhone(String phone) {
        String key = userByPhone.get(phone);
        return key == null ? null : users.get(key);
    }

    /** A registered user with a nickname and one photo, made without the sign-in calls. */
    public synchronized User addUser(String phone, String nickname) {
        User user = newUser(phone);
        user.profile.put("nickname", nickname);
        user.photos.add("avatar/" + user.key + ".png");
        user.registered = true;
        return user;
    }

    /** A new user of a phone, not registered yet, as 10002 makes one. */
    synchronized User newUser(String phone) {
        User user = new User(newId().substring(0, 16), phone);
        users.put(user.key, user);
        userByPhone.put(phone, user.key);
        return user;
    }

    /** A new session for the user, as 10002 gives one. */
    public synchronized String signIn(User user) {
        String session = newId();
        sessions.put(session, user.key);
        return session;
    }

    /** Ends the user's sessions (as when the account is signed out elsewhere): its next signed-in call gets 11002. */
    public synchronized void endSessions(User user) {
        sessions.values().removeIf(user.key::equals);
    }

    /** The bytes uploaded under an object key, or null. */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    public synchronized List<proto.nano.api.common.msg.MarkReport.Body.Mark> marks() {
        return new ArrayList<>(marks);
    }

    /** Publishes a new release: older apps are offered it (13002), or made to take it when forced. */
    public synchronized void publishRelease(int release, String version, String notes, boolean forced) {
        latestRelease = release;
        latestVersion = version;
        releaseNotes = notes;
        if (forced) minRelease = release;
    }

    /** The review of the user's photos ends: passed, or failed for the reasons given. */
    public synchronized void review(User user, boolean passed, String reasons) {
        user.verifyState = passed ? 1 : 2;
        user.failReasons = passed ? "" : reasons;
    }

    /**
     * Marks a user as the world classes it, sent in its own profile (10004): user type 1 gets the daily report (push
     * 201), care flag 1 the care ranking in Settings.
     */
    public synchronized void markUser(User user, int userType, int careUserFlag) {
        user.userType = userType;
        user.careUserFlag = careUserFlag;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] in = readAll(exchange.getRequestBody());
            String cmdId = exchange.getRequestHeaders().getFirst("cmdId");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String path = exchange.getRequestURI().getPath();
            if (cmdId != null) {
                reply(exchange, 200, "application/octet-stream", dispatch(Integer.parseInt(cmdId.trim()), in));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                upload(exchange, type, in);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/img/")) {
                byte[] data;
                synchronized (this) {
                    data = objects.get(path.substring(5));
                }
                if (data == null) reply(exchange, 404, "text/plain", new byte[0]);
                else reply(exchange, 200, mimeOf(path), data);
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] dispatch(int cmdId, byte[] request) throws IOException {
        Command command = commands.get(cmdId);
        Header header = readHeader(request);
        User user = users.get(header.userKey);
        // Every call but those registered as open needs a signed-in session.
        if (needsSession.getOrDefault(cmdId, true) && (user == null || !header.userKey.equals(sessions.get(header.session)))) {
            return envelope(SIGNED_OUT, "登录已失效，请重新登录", null);
        }
        if (command == null) return envelope(FAILED, "unknown cmdId " + cmdId, null);
        try {
            return envelope(0, "", command.run(header, user, request));
        } catch (Failure f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    /** Field 1 of any request. */
    private static Header readHeader(byte[] request) throws IOException {
        CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(request);
        Header header = new Header();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (tag == 10) in.readMessage(header);
            else if (!in.skipField(tag)) break;
        }
        return header;
    }

    private static byte[] envelope(int code, String message, MessageNano body) throws IOException {
        Header2 header = new Header2();
        header.code = code;
        header.message = message == null ? "" : message;
        int size = CodedOutputByteBufferNano.computeMessageSize(1, header)
                + (body == null ? 0 : CodedOutputByteBufferNano.computeMessageSize(2, body));
        byte[] out = new byte[size];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(out);
        output.writeMessage(1, header);
        if (body != null) output.writeMessage(2, body);
        return out;
    }

    /** A form upload as the Qiniu SDK posts it; answers {key, hash} with an X-Reqid, as Qiniu does. */
    private void upload(HttpExchange exchange, String type, byte[] in) throws IOException {
        Map<String, byte[]> parts = multipart(in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        String hash;
        synchronized (this) {
            // Unlike Qiniu, which checks an upload token's signature and put policy, this stub
            // only looks the token up in uploadTokens and requires the posted key to be the one
            // stored for it. A form without a key field is refused here, where Qiniu would store
            // the file under its hash.
            if (key == null || file == null || !key.equals(uploadTokens.get(token))) {
                reply(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            objects.put(key, file);
            // The hash answered is the hex of Arrays.hashCode over the bytes. Qiniu answers the
            // file's content etag instead, so this value only tells uploads apart and does not
            // match what Qiniu would return for the same file.
            hash = Integer.toHexString(java.util.Arrays.hashCode(file));
        }
        exchange.getResponseHeaders().set("X-Reqid", newId());
        String json = "{\"key\":\"" + key.replace("\"", "\\\"") + "\",\"hash\":\"" + hash + "\"}";
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(field, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String mimeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
