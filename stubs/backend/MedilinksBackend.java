/*
 * Stand-in for the Medilinks backend server: a small working replacement of the HTTP API behind
 * MedilinksService (every path under /inf/), answering in the ResponseEntity envelope
 * {"code":"0","msg":…,"result":…} from its own in-memory state, which starts from
 * /backend/backend-data.json on the class path. It also plays the image store that
 * UploadImageUtils uploads to: POST /inf/upload (multipart: token, optional key, file) answers
 * {"key":…}, GET /inf/images/<key> serves the file back.
 * Run: java -cp <classes>:<gson> backend.MedilinksBackend [port]   (binds 127.0.0.1, default 8081)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MedilinksBackend {

    private static final String BASE = "/inf/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** A request the server turns down; answered as code "1" with the message. */
    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    /** Everything the server knows; reset() replaces it with a fresh copy of the data file. */
    private static class State {
        JsonArray titles, categories, doctors, videos, cards, prices, records, messages;
        final Map<String, JsonObject> users = new LinkedHashMap<>();
        final Map<String, String> passwords = new HashMap<>();
        final Map<String, Integer> points = new HashMap<>();
        final Map<String, String> codes = new HashMap<>();
        final Map<String, Set<String>> collections = new HashMap<>();
        final Map<String, Set<String>> purchases = new HashMap<>();
        final Map<String, Set<String>> readMessages = new HashMap<>();
        final Map<String, List<JsonObject>> consumes = new HashMap<>();
        final List<JsonObject> bookings = new ArrayList<>();
        final Map<String, JsonObject> bookingRecords = new HashMap<>();
        final List<JsonObject> feedback = new ArrayList<>();
        final List<JsonObject> playRecords = new ArrayList<>();
        final Map<String, String> chatTokens = new HashMap<>();
        final Set<String> uploadTokens = new HashSet<>();
        final Map<String, byte[]> images = new HashMap<>();
        final Map<String, String> imageTypes = new HashMap<>();
        int lastId;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> methods = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private State st;

    public static MedilinksBackend start(int port) throws IOException {
        return new MedilinksBackend(port);
    }

    public static void main(String[] args) throws IOException {
        MedilinksBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Medilinks backend at " + backend.baseUrl());
    }

    private MedilinksBackend(int port) throws IOException {
        st = load();
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "medilinks-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    /**
     * Drops all state and starts again from the data file. Upload tokens already handed out stay
     * valid: the app fetches its token as it starts, which under a test runner can be just before a reset.
     */
    public synchronized void reset() throws IOException {
        Set<String> tokens = st.uploadTokens;
        st = load();
        st.uploadTokens.addAll(tokens);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The verification code last sent to a phone, as its owner reads it off the SMS. */
    public synchronized String codeSentTo(String mobile) {
        return st.codes.get(mobile);
    }

    /** Drops a doctor's account, for tests; that doctor's videos then come without a member. */
    public synchronized void removeDoctor(String id) {
        st.doctors.remove(find(st.doctors, id));
    }

    /**
     * Stored feedback ("feedback"), playback records ("playback") or bookings, each with its
     * record ("booking"), as a JSON array, for tests.
     */
    public synchronized String recordsJson(String kind) {
        if ("booking".equals(kind)) {
            JsonArray list = new JsonArray();
            for (JsonObject b : st.bookings) {
                JsonObject o = obj("booking", b);
                o.add("record", st.bookingRecords.get(str(b, "id")));
                list.add(o);
            }
            return GSON.toJson(list);
        }
        return GSON.toJson("feedback".equals(kind) ? st.feedback : st.playRecords);
    }

    // ---- routes ----

    private void route(String method, String path, Handler h) {
        methods.put(path, method);
        routes.put(path, h);
    }

    private void routes() {
        route("POST", "member/sendVerCode", p -> {
            String mobile = need(p, "mobile");
            if (!mobile.matches("^1\\d{10}$")) {
                throw new Refusal("手机号格式错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(mobile, code);
            return obj("vcode", code);
        });
        route("POST", "member/userRegister", p -> {
            String mobile = need(p, "mobile");
            String passwd = need(p, "passwd");
            if (userByMobile(mobile) != null) {
                throw new Refusal("该手机号已注册");
            }
            if (st.codes.remove(mobile) == null) {
                throw new Refusal("请先获取验证码");
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", newId());
            u.addProperty("mobile", mobile);
            u.addProperty("photo", p.get("photo"));
            u.addProperty("province", p.get("province"));
            u.addProperty("city", p.get("city"));
            st.users.put(u.get("id").getAsString(), u);
            st.passwords.put(u.get("id").getAsString(), passwd);
            st.points.put(u.get("id").getAsString(), 0);
            return u;
        });
        route("POST", "member/userLogin", p -> {
            String mobile = need(p, "mobile");
            JsonObject u = userByMobile(mobile);
            if (u == null) {
                throw new Refusal("用户不存在");
            }
            String vcode = p.get("vcode");
            if (!isEmpty(vcode)) {
                if (!vcode.equals(st.codes.get(mobile))) {
                    throw new Refusal("验证码错误");
                }
                st.codes.remove(mobile);
            } else if (!st.passwords.get(str(u, "id")).equals(p.get("passwd"))) {
                throw new Refusal("密码错误");
            }
            return u;
        });
        route("POST", "member/userCompleteInfo", p -> {
            JsonObject u = userByMobile(need(p, "mobile"));
            if (u == null) {
                throw new Refusal("用户不存在");
            }
            update(u, p, "name", "hospital", "department", "title", "email");
            return u;
        });
        route("POST", "member/userResetPwd", p -> {
            String mobile = need(p, "mobile");
            JsonObject u = userByMobile(mobile);
            if (u == null) {
                throw new Refusal("用户不存在");
            }
            String passwd = need(p, "passwd");
            if (st.codes.remove(mobile) == null) {
                throw new Refusal("请先获取验证码");
            }
            st.passwords.put(str(u, "id"), passwd);
            return null;
        });
        route("POST", "member/userChangePwd", p -> {
            JsonObject u = user(p.get("uid"));
            if (!st.passwords.get(str(u, "id")).equals(p.get("oldPasswd"))) {
                throw new Refusal("原密码错误");
            }
            st.passwords.put(str(u, "id"), need(p, "passwd"));
            return null;
        });
        route("POST", "member/userChangeInfo", p -> {
            JsonObject u = user(p.get("uid"));
            JsonObject other = isEmpty(p.get("mobile")) ? null : userByMobile(p.get("mobile"));
            if (other != null && other != u) {
                throw new Refusal("该手机号已注册");
            }
            update(u, p, "mobile", "name", "hospital", "department", "title", "photo", "email");
            return u;
        });
        route("GET", "member/userInfo", p -> user(p.get("uid")));

        route("POST", "bus/queryVideoListPage", p -> {
            List<JsonObject> found = new ArrayList<>();
            List<String> cates = isEmpty(p.get("cateIds")) ? null : Arrays.asList(p.get("cateIds").split(","));
            for (JsonElement e : st.videos) {
                JsonObject v = e.getAsJsonObject();
                if (matches(v, p.get("type"), p.get("name")) && (cates == null || hasCategory(v, cates))) {
                    found.add(v);
                }
            }
            int start = Math.max(0, num(p.get("start"), 0));
            int end = Math.min(found.size(), start + Math.max(0, num(p.get("limit"), 10)));
            List<JsonObject> page = new ArrayList<>();
            for (int i = start; i < end; i++) {
                page.add(video(found.get(i), p.get("uid")));
            }
            return videoList(page, found.size());
        });
        route("GET", "common/indexVideoList", p -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : st.videos) {
                if (matches(e.getAsJsonObject(), p.get("type"), null)) {
                    found.add(video(e.getAsJsonObject(), p.get("uid")));
                }
            }
            return videoList(found, found.size());
        });
        route("GET", "bus/queryVideoById", p -> video(videoById(p.get("vid")), null));
        route("POST", "member/userCollection", p -> {
            String uid = str(user(p.get("uid")), "id");
            String vid = str(videoById(p.get("vid")), "id");
            Set<String> set = setOf(st.collections, uid);
            if ("1".equals(p.get("status"))) {
                set.remove(vid);
            } else {
                set.add(vid);
            }
            return null;
        });
        route("POST", "member/userCollectionList", p -> {
            String uid = str(user(p.get("uid")), "id");
            List<String> ids = new ArrayList<>(setOf(st.collections, uid));
            Collections.reverse(ids);
            List<JsonObject> found = new ArrayList<>();
            for (String id : ids) {
                JsonObject v = videoById(id);
                if (matches(v, p.get("type"), p.get("name"))) {
                    JsonObject o = video(v, uid);
                    o.addProperty("status", "1");
                    found.add(o);
                }
            }
            return videoList(found, found.size());
        });

        route("GET", "member/userPoint", p -> st.points.get(str(user(p.get("uid")), "id")));
        route("GET", "member/userConsume", p -> {
            String uid = str(user(p.get("uid")), "id");
            if (!"0".equals(p.get("type") == null ? "0" : p.get("type"))) {
                throw new Refusal("充值须通过支付完成");
            }
            JsonObject v = videoById(p.get("vid"));
            int cost = num(str(v, "costPoints"), 0);
            if (cost <= 0) {
                throw new Refusal("该视频无需购买");
            }
            if (setOf(st.purchases, uid).contains(str(v, "id"))) {
                throw new Refusal("已购买该视频");
            }
            if (!isEmpty(p.get("points")) && Math.abs(num(p.get("points"), 0)) != cost) {
                throw new Refusal("点数与视频价格不符");
            }
            int balance = st.points.get(uid);
            if (cost > balance) {
                throw new Refusal("点数不足，请先充值");
            }
            st.points.put(uid, balance - cost);
            setOf(st.purchases, uid).add(str(v, "id"));
            JsonObject c = new JsonObject();
            c.addProperty("id", newId());
            c.addProperty("uid", uid);
            c.addProperty("vid", str(v, "id"));
            c.addProperty("videoName", str(v, "name"));
            c.addProperty("type", "0");
            c.addProperty("points", "-" + cost);
            c.addProperty("leftPoints", String.valueOf(balance - cost));
            c.addProperty("channel", p.get("channel"));
            c.addProperty("content", p.get("content"));
            c.addProperty("createTime", now());
            listOf(st.consumes, uid).add(0, c);
            return c;
        });
        route("GET", "member/userConsumeList", p -> listOf(st.consumes, str(user(p.get("uid")), "id")));

        route("GET", "common/queryCardList", p -> {
            JsonArray cards = new JsonArray();
            for (JsonElement e : st.cards) {
                if (isEmpty(p.get("type")) || p.get("type").equals(str(e.getAsJsonObject(), "type"))) {
                    cards.add(e);
                }
            }
            return obj("cardList", cards);
        });
        route("GET", "member/queryMessageListPage", p -> {
            Set<String> read = setOf(st.readMessages, p.get("uid") == null ? "" : p.get("uid"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : st.messages) {
                if (!"1".equals(p.get("isNotRead")) || !read.contains(str(e.getAsJsonObject(), "id"))) {
                    found.add(e.getAsJsonObject());
                }
            }
            int limit = Math.max(1, num(p.get("limit"), 10));
            int from = (Math.max(1, num(p.get("start"), 1)) - 1) * limit;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + limit); i++) {
                page.add(found.get(i));
                read.add(str(found.get(i), "id"));
            }
            JsonObject o = obj("messageList", page);
            o.addProperty("totalCount", found.size());
            return o;
        });
        route("GET", "bus/queryAllCateLabelInfo", p -> obj("cateList", st.categories));
        route("GET", "common/queryAllTitleInfo", p -> obj("titleList", st.titles));
        route("GET", "common/queryPointPrice", p -> obj("pList", st.prices));
        route("GET", "bus/queryRecordById", p -> {
            JsonObject r = find(st.records, p.get("id"));
            if (r == null) {
                throw new Refusal("病历不存在");
            }
            return r;
        });
        route("GET", "common/queryChatToken", p -> {
            String mobile = need(p, "mobile");
            if (userByMobile(mobile) == null) {
                throw new Refusal("用户不存在");
            }
            if (!st.chatTokens.containsKey(mobile)) {
                st.chatTokens.put(mobile, randomHex(16));
            }
            return st.chatTokens.get(mobile);
        });
        route("GET", "common/queryUploadToken", p -> {
            String token = randomHex(16);
            st.uploadTokens.add(token);
            return obj("token", token);
        });

        // The order string holds out_trade_no, body, subject, total_amount, passback_params and
        // timestamp as plain top-level fields and carries no sign. A real Alipay app-payment order
        // string is different: it nests the order fields inside biz_content, adds app_id, method,
        // charset, sign_type and version, and is signed. The Alipay SDK therefore cannot complete
        // a payment with what this stub returns.
        route("GET", "pay/alipay", p -> {
            need(p, "total_amount");
            Map<String, String> order = new TreeMap<>();
            order.put("out_trade_no", "A" + newId());
            order.put("body", p.get("body"));
            order.put("subject", p.get("subject"));
            order.put("total_amount", p.get("total_amount"));
            order.put("passback_params", p.get("passback_params"));
            order.put("timestamp", now());
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : order.entrySet()) {
                if (e.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            return sb.toString();
        });
        route("GET", "pay/weixinPay", p -> {
            need(p, "total_price");
            Map<String, String> order = new TreeMap<>();
            order.put("partnerid", "1900000109");
            order.put("prepayid", "wx" + newId() + randomHex(8));
            order.put("package", "Sign=WXPay");
            order.put("noncestr", randomHex(16));
            order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the uppercase MD5 of the TreeMap's toString form, such as {noncestr=…,
            // package=…}, with no appid field and no merchant key. WeChat Pay's app signature is
            // built another way: it hashes the sorted key=value pairs joined by & with &key=<API
            // key> appended. A WeChat client would not accept this sign.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(order.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            order.put("sign", hex.toString());
            return order;
        });

        route("POST", "bus/insertBooking", p -> {
            String uid = str(user(p.get("uid")), "id");
            JsonObject b = new JsonObject();
            b.addProperty("id", newId());
            b.addProperty("uid", uid);
            b.addProperty("status", "0");
            b.addProperty("createTime", now());
            copy(b, p, "type", "date", "province", "city", "hospital", "department", "contact", "mobile");
            JsonObject r = new JsonObject();
            copy(r, p, "sickName", "sickBirthDay", "treatedDate", "treatedHospital", "treatedDept",
                    "isInhospital", "hasOperation", "recordName", "recordDate", "recordType");
            JsonObject sick = new JsonObject();
            copy(sick, p, "root", "age", "career", "infection", "surgical", "allergic", "transfusion");
            r.add("sickOther", sick);
            JsonObject treat = new JsonObject();
            copy(treat, p, "strategy", "memo");
            treat.addProperty("result", p.get("result2"));
            r.add("treatOther", treat);
            JsonObject other = new JsonObject();
            other.addProperty("memo", p.get("memo2"));
            other.addProperty("pictures", p.get("pictures"));
            r.add("recordOther", other);
            st.bookings.add(0, b);
            st.bookingRecords.put(str(b, "id"), r);
            return b;
        });
        route("GET", "bus/queryBookingByUid", p -> {
            String uid = str(user(p.get("uid")), "id");
            JsonArray list = new JsonArray();
            for (JsonObject b : st.bookings) {
                if (uid.equals(str(b, "uid"))) {
                    list.add(b);
                }
            }
            return obj("bookList", list);
        });
        route("GET", "bus/queryBookingById", p -> {
            for (JsonObject b : st.bookings) {
                if (str(b, "id").equals(p.get("id"))) {
                    JsonObject o = obj("booking", b);
                    o.add("record", st.bookingRecords.get(str(b, "id")));
                    return o;
                }
            }
            throw new Refusal("预约不存在");
        });
        route("POST", "common/insertFeedback", p -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", p.get("uid"));
            f.addProperty("content", need(p, "content"));
            f.addProperty("photos", p.get("photos"));
            f.addProperty("createTime", now());
            st.feedback.add(f);
            return null;
        });
        route("GET", "bus/insertVideoStatis", p -> {
            JsonObject v = videoById(p.get("vid"));
            JsonObject r = new JsonObject();
            copy(r, p, "uid", "vid", "videoName", "type", "hospital", "action", "timestamp", "mark");
            st.playRecords.add(r);
            if ("0".equals(p.get("action"))) {
                v.addProperty("seeCount", String.valueOf(num(str(v, "seeCount"), 0) + 1));
            }
            return null;
        });
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            if (path.equals("upload")) {
                upload(ex);
                return;
            }
            if (path.startsWith("images/") && "GET".equals(ex.getRequestMethod())) {
                byte[] bytes;
                String type;
                synchronized (this) {
                    bytes = st.images.get(path.substring("images/".length()));
                    type = st.imageTypes.get(path.substring("images/".length()));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type, bytes);
                }
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!methods.get(path).equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject env = new JsonObject();
            try {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
                }
                JsonElement result;
                synchronized (this) {
                    result = GSON.toJsonTree(h.handle(p));
                }
                env.addProperty("code", "0");
                env.addProperty("msg", "成功");
                env.add("result", result);
            } catch (Exception e) {
                if (!(e instanceof Refusal)) {
                    e.printStackTrace();
                }
                env = new JsonObject();
                env.addProperty("code", "1");
                env.addProperty("msg", e.getMessage() != null ? e.getMessage() : e.toString());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The image store: multipart fields token, optional key and file. */
    private void upload(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!"POST".equals(ex.getRequestMethod()) || bm == null || !ct.startsWith("multipart/form-data") || !bm.find()) {
            sendJson(ex, 400, "error", "multipart/form-data POST expected");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        String fileName = null;
        String fileType = null;
        // The first boundary has no CRLF in front of it; pretend it has one.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start + 2, headEnd - start - 2, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                fields.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
                if ("file".equals(name.group(1))) {
                    Matcher fn = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
                    Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    fileName = fn.find() ? fn.group(1) : null;
                    fileType = type.find() ? type.group(1) : null;
                }
            }
            pos = next;
        }
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : null;
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : "";
        synchronized (this) {
            if (token == null || !st.uploadTokens.contains(token)) {
                sendJson(ex, 401, "error", "invalid token");
                return;
            }
            if (!fields.containsKey("file")) {
                sendJson(ex, 400, "error", "no file");
                return;
            }
            if (key.isEmpty()) {
                int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
                key = randomHex(12) + (dot < 0 ? "" : fileName.substring(dot));
            }
            st.images.put(key, fields.get("file"));
            st.imageTypes.put(key, fileType != null ? fileType : "application/octet-stream");
        }
        sendJson(ex, 200, "key", key);
    }

    private static void sendJson(HttpExchange ex, int status, String name, String value) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                GSON.toJson(obj(name, value)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (isEmpty(s)) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- data ----

    private static State load() throws IOException {
        InputStream in = MedilinksBackend.class.getResourceAsStream("/backend/backend-data.json");
        if (in == null) {
            throw new IOException("/backend/backend-data.json is not on the class path");
        }
        JsonObject d;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            d = JsonParser.parseReader(r).getAsJsonObject();
        }
        State s = new State();
        s.titles = d.getAsJsonArray("titles");
        s.categories = d.getAsJsonArray("categories");
        s.doctors = d.getAsJsonArray("doctors");
        s.videos = d.getAsJsonArray("videos");
        s.cards = d.getAsJsonArray("cards");
        s.prices = d.getAsJsonArray("prices");
        s.records = d.getAsJsonArray("records");
        s.messages = d.getAsJsonArray("messages");
        List<JsonElement> msgs = new ArrayList<>();
        s.messages.forEach(msgs::add);
        msgs.sort((a, b) -> str(b.getAsJsonObject(), "sendTime").compareTo(str(a.getAsJsonObject(), "sendTime")));
        s.messages = new JsonArray();
        msgs.forEach(s.messages::add);
        for (JsonElement e : s.videos) {
            // Chapter lengths come from the "?duration=<seconds>" of their URLs.
            JsonObject v = e.getAsJsonObject();
            if (v.has("recordVideoList")) {
                int total = 0;
                for (JsonElement c : v.getAsJsonArray("recordVideoList")) {
                    Matcher m = Pattern.compile("[?&]duration=(\\d+)").matcher(str(c.getAsJsonObject(), "url"));
                    int sec = m.find() ? Integer.parseInt(m.group(1)) : 0;
                    c.getAsJsonObject().addProperty("duration", String.format("%02d:%02d", sec / 60, sec % 60));
                    total += sec;
                }
                v.addProperty("videoDuration", String.valueOf(total));
            }
        }
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = str(u, "id");
            s.passwords.put(id, u.remove("passwd").getAsString());
            s.points.put(id, u.remove("points").getAsInt());
            s.users.put(id, u);
            s.lastId = Math.max(s.lastId, Integer.parseInt(id));
        }
        return s;
    }

    private String newId() {
        return String.valueOf(++st.lastId);
    }

    private JsonObject user(String uid) {
        JsonObject u = uid == null ? null : st.users.get(uid);
        if (u == null) {
            throw new Refusal("用户不存在");
        }
        return u;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : st.users.values()) {
            if (mobile.equals(str(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject videoById(String vid) {
        JsonObject v = find(st.videos, vid);
        if (v == null) {
            throw new Refusal("视频不存在");
        }
        return v;
    }

    /** The video as the client sees it: with its doctor, and isColl/isBuy for that user. */
    private JsonObject video(JsonObject v, String uid) {
        JsonObject o = v.deepCopy();
        o.remove("cateIds");
        o.remove("memberId");
        JsonObject doctor = find(st.doctors, str(v, "memberId"));
        if (doctor != null) {
            o.add("member", doctor.deepCopy());
        }
        String key = uid == null ? "" : uid;
        o.addProperty("isColl", setOf(st.collections, key).contains(str(v, "id")) ? "1" : "0");
        o.addProperty("isBuy", setOf(st.purchases, key).contains(str(v, "id")) ? "1" : "0");
        return o;
    }

    private static JsonObject videoList(List<JsonObject> videos, int total) {
        JsonObject o = obj("videoList", GSON.toJsonTree(videos));
        o.addProperty("totalCount", total);
        return o;
    }

    private static boolean matches(JsonObject v, String type, String name) {
        return (isEmpty(type) || type.equals(str(v, "type"))) && (isEmpty(name) || str(v, "name").contains(name));
    }

    private static boolean hasCategory(JsonObject v, List<String> cates) {
        for (JsonElement c : v.getAsJsonArray("cateIds")) {
            if (cates.contains(c.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void update(JsonObject o, Map<String, String> p, String... names) {
        for (String n : names) {
            if (!isEmpty(p.get(n))) {
                o.addProperty(n, p.get(n));
            }
        }
    }

    private static void copy(JsonObject o, Map<String, String> p, String... names) {
        for (String n : names) {
            o.addProperty(n, p.get(n));
        }
    }

    private static Set<String> setOf(Map<String, Set<String>> m, String key) {
        if (!m.containsKey(key)) {
            m.put(key, new LinkedHashSet<String>());
        }
        return m.get(key);
    }

    private static List<JsonObject> listOf(Map<String, List<JsonObject>> m, String key) {
        if (!m.containsKey(key)) {
            m.put(key, new ArrayList<JsonObject>());
        }
        return m.get(key);
    }

    private static JsonObject obj(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, GSON.toJsonTree(value));
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(Map<String, String> p, String name) {
        if (isEmpty(p.get(name))) {
            throw new Refusal("缺少参数: " + name);
        }
        return p.get(name);
    }

    private static int num(String s, int dflt) {
        try {
            return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("参数不是数字: " + s);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
