/*
 * Stand-in of the app's backend server, for local runs and tests (the real server is not available).
 * Answers the calls the app makes (api/APIService and the raw BackgroundServices calls) from in-memory
 * state seeded from stubs/server/seed.json; JDK com.sun.net.httpserver + Gson. Not part of the app.
 */
package nyx.com.e3laniapplication.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {
    /** Push target types, the values of the app's helper.FirebaseIndexes. */
    static final String OPEN_USER_MESSAGE = "4", OPEN_SUPPORT = "5", POST_DELIVERED = "8";
    static final String API = "api/public/api/";
    static final int PAGE = 10;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    /** The generic store: table name to rows. */
    private final Map<String, List<JsonObject>> db = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject banners;
    private int seq = 1000;
    private HttpServer http;
    private ExecutorService pool;
    private String base = "http://127.0.0.1/";
    private byte[] placeholder;
    private String failing;
    private int failCode, failed;

    public StubServer() {
        this(Files.exists(Paths.get("stubs/server/seed.json")) ? Paths.get("stubs/server/seed.json") : null);
    }

    public StubServer(Path seedFile) {
        try (InputStream in = seedFile != null ? Files.newInputStream(seedFile)
                : StubServer.class.getResourceAsStream("/seed.json")) {
            seed(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
        routes();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at " + s.getUrl());
    }

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        base = getUrl();
        return getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last code "sent by SMS" to this phone (any form: 9 digits, 963..., +963...). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone(phone));
    }

    /** Rows of a table (users, ads, markets, companies, messages, support, notifications, likes...). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : t(name)) copy.add(o.deepCopy());
        return copy;
    }

    /** From now on the API calls whose path contains part answer with that HTTP status, as a failing server does (null: none). */
    public synchronized void fail(String part, int code) {
        failing = part;
        failCode = code;
        failed = 0;
    }

    /** How many calls were answered with the failing status since fail was called. */
    public synchronized int failed() {
        return failed;
    }

    /** An admin answer in a user's support chat (the admin side has no screen in the app). */
    public synchronized void adminReply(String userId, String text) {
        t("support").add(obj("id", id(), "user_id", userId, "admin", true, "text", text, "t", now()));
        notify(userId, "رد من الدعم الفني", text, OPEN_SUPPORT, "");
    }

    // ------------------------------------------------------------------ seed and store

    private void seed(JsonObject s) {
        for (String k : new String[]{"cats", "links", "cities", "contact_methods", "market_plans", "ad_plans",
                "users", "ads", "markets", "companies", "messages", "support", "notifications", "likes", "other"})
            db.put(k, new ArrayList<>());
        for (String k : new String[]{"cats", "links", "cities", "contact_methods", "market_plans", "ad_plans", "users"})
            for (JsonElement e : s.getAsJsonArray(k)) t(k).add(e.getAsJsonObject());
        banners = s.getAsJsonObject("banners");
        long day = 86400000L;
        for (JsonElement e : s.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            placeAd(a, a.get("link").getAsString());
            a.addProperty("t", now() - a.get("days_ago").getAsLong() * day - 3600000L);
            a.addProperty("status", "1");
            a.addProperty("plan_id", "-1");
            JsonArray pics = new JsonArray();
            for (int i = 0; i < a.get("pics").getAsInt(); i++)
                pics.add(obj("id", id(), "url", "v3/app-file-reposit/seed/ad-" + s(a, "id") + "-" + i + ".png",
                        "featured", i == 0 ? "1" : "0"));
            a.add("pics", pics);
            JsonArray atts = new JsonArray();
            for (Map.Entry<String, JsonElement> v : a.getAsJsonObject("atts").entrySet())
                atts.add(obj("id", v.getKey(), "name", attName(s(a, "cat_id"), v.getKey()), "value", v.getValue().getAsString()));
            a.add("atts", atts);
            a.add("views", new JsonObject());
            a.add("vcity", new JsonObject());
            a.add("ratings", new JsonObject());
            t("ads").add(a);
        }
        for (JsonElement e : s.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("t", now() - m.get("days_ago").getAsLong() * day);
            m.add("views", new JsonObject());
            m.add("vcity", new JsonObject());
            t("markets").add(m);
        }
        for (JsonElement e : s.getAsJsonArray("companies")) t("companies").add(e.getAsJsonObject());
    }

    private List<JsonObject> t(String name) {
        return db.get(name);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : t(table)) if (s(o, key).equals(value)) return o;
        return null;
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : t(table)) if (p.test(o)) l.add(o);
        return l;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new Date(t));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static <T> JsonArray arr(List<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T x : items) a.add(f.apply(x));
        return a;
    }

    private static <T> List<T> page(List<T> l, int start) {
        int a = Math.max(0, Math.min(start, l.size()));
        return l.subList(a, Math.min(l.size(), a + PAGE));
    }

    /** 963 plus the last 9 digits. */
    static String phone(String p) {
        String d = p == null ? "" : p.replaceAll("[^0-9]", "");
        return d.length() < 9 ? d : "963" + d.substring(d.length() - 9);
    }

    private String abs(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static void bump(JsonObject counters, String key) {
        counters.addProperty(key, (counters.has(key) ? counters.get(key).getAsInt() : 0) + 1);
    }

    private static int sum(JsonObject counters) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : counters.entrySet()) n += e.getValue().getAsInt();
        return n;
    }

    private static JsonArray lastWeek(JsonObject views) {
        JsonArray a = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            JsonElement v = views.get(LocalDate.now().minusDays(i).toString());
            a.add(v == null ? 0 : v.getAsInt());
        }
        return a;
    }

    /** Share of views per city, in percent. */
    private static JsonArray byCity(JsonObject vcity, boolean text) {
        JsonArray a = new JsonArray();
        int total = sum(vcity), i = 0;
        for (Map.Entry<String, JsonElement> e : vcity.entrySet()) {
            double pct = 100.0 * e.getValue().getAsInt() / total;
            a.add(obj("id", String.valueOf(++i), "name", e.getKey(), "value", text ? String.format(java.util.Locale.US, "%.0f%%", pct) : pct));
        }
        return a;
    }

    private void notify(String userId, String title, String body, String type, String target) {
        t("notifications").add(obj("id", id(), "user_id", userId, "title", title, "body", body,
                "target_type", type, "target_id", target, "t", now(), "read", false));
    }

    // ------------------------------------------------------------------ HTTP

    static class Req {
        String path;
        String[] seg;
        Map<String, String> p = new HashMap<>();
        List<String[]> fileParts = new ArrayList<>();
        List<byte[]> fileData = new ArrayList<>();

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String arg(int i) {
            return seg.length > i ? seg[i] : "";
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            r.path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(r, body, type);
            else form(r, new String(body, StandardCharsets.UTF_8));
            byte[] out;
            String ct = "application/json; charset=utf-8";
            int code = 200;
            synchronized (this) {
                String host = ex.getRequestHeaders().getFirst("Host");
                base = host != null ? "http://" + host + "/" : getUrl();
                if (r.path.startsWith(API) && failing != null && r.path.contains(failing)) {
                    out = gson.toJson(err("خطأ في الخادم")).getBytes(StandardCharsets.UTF_8);
                    code = failCode;
                    failed++;
                } else if (r.path.startsWith(API)) {
                    out = gson.toJson(api(r)).getBytes(StandardCharsets.UTF_8);
                } else if (files.containsKey(r.path)) {
                    out = files.get(r.path);
                    ct = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (r.path.startsWith("w/") || r.path.startsWith("profile/")) {
                    out = page(r).getBytes(StandardCharsets.UTF_8);
                    ct = "text/html; charset=utf-8";
                } else if (r.path.startsWith("v3/") || r.path.matches(".*\\.(png|jpe?g|gif|webp)$")) {
                    out = placeholder();
                    ct = "image/png";
                } else {
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    ct = "text/plain";
                    code = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", ct);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] out = gson.toJson(err("خطأ في الخادم")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            r.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String type) {
        String b = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd > 0 && hEnd < next) {
                String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
                String name = headers.replaceAll("(?s).*[^e]name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    r.fileParts.add(new String[]{name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")});
                    r.fileData.add(data);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE0E0E0));
            g.fillRect(0, 0, 16, 16);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            placeholder = bo.toByteArray();
        }
        return placeholder;
    }

    /** Stores the uploaded files of a request; returns their paths. */
    private List<String> saveFiles(Req r) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < r.fileData.size(); i++) {
            String n = r.fileParts.get(i)[1].toLowerCase();
            String path = "v3/app-file-reposit/uploads/" + id() + (n.endsWith(".png") ? ".png" : ".jpg");
            files.put(path, r.fileData.get(i));
            paths.add(path);
        }
        return paths;
    }

    private String page(Req r) {
        String title = "E3lani";
        if (r.path.startsWith("w/details")) title = s(find("ads", "id", r.p("id")), "title");
        else if (r.path.startsWith("w/market")) title = s(find("markets", "id", r.p("id")), "name");
        else if (r.path.startsWith("profile/")) title = s(find("companies", "username", r.arg(1)), "name");
        else if (r.p("t").equals("privacy")) title = "سياسة الخصوصية";
        else if (r.p("t").equals("terms")) title = "شروط الاستخدام";
        return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h1>" + title + "</h1></body></html>";
    }

    // ------------------------------------------------------------------ API plumbing

    private JsonObject api(Req r) {
        String p = r.path.substring(API.length()).replaceAll("/+$", "");
        r.seg = p.split("/");
        Function<Req, JsonObject> h = routes.get(p);
        if (h == null && r.seg.length > 3) h = routes.get(r.seg[0] + "/" + r.seg[1] + "/" + r.seg[2]);
        if (h == null) return env("error", "غير موجود", null, new JsonArray());
        return h.apply(r);
    }

    private static JsonObject env(String status, String msg, String token, JsonElement body) {
        return obj("res_status", status, "res_message", msg, "res_token", token,
                "res_token_life_remaining", 3600, "res_body", body);
    }

    private static JsonObject ok(String msg, JsonObject user, JsonElement body) {
        return env("success", msg, user == null ? null : s(user, "token"), body);
    }

    private static JsonObject err(String msg) {
        return env("error", msg, null, JsonNull.INSTANCE);
    }

    private static final JsonObject DENIED = err("يرجى تسجيل الدخول");

    /** The caller when user_id and token match a session, else null. */
    private JsonObject auth(Req r) {
        JsonObject u = find("users", "user_id", r.p("user_id"));
        return u != null && !s(u, "token").isEmpty() && s(u, "token").equals(r.p("token")) ? u : null;
    }

    private void routes() {
        routes.put("v2/phones/req2", r -> sendCode(r.arg(3)));
        routes.put("v2/phones/req", r -> sendCode(r.arg(3)));
        routes.put("v2/phones/login", this::phoneLogin);
        routes.put("v2/phones/verify", r -> {
            String ph = phone(r.arg(3));
            if (!r.arg(4).equals(codes.get(ph))) return err("الرمز غير صحيح");
            t("other").add(obj("kind", "verified", "phone", ph));
            return ok("تم التحقق من الرقم", null, JsonNull.INSTANCE);
        });
        routes.put("v2/phones/check", r -> ok(verified(phone(r.arg(3))) ? "yes" : "no", null, JsonNull.INSTANCE));
        routes.put("v2/users/find", r -> ok(s(find("users", "user_id", r.arg(3)), "name"), null, JsonNull.INSTANCE));
        routes.put("v2/app/notifications", r -> ok(String.valueOf(where("notifications",
                n -> s(n, "user_id").equals(r.arg(3)) && !n.get("read").getAsBoolean()).size()), null, JsonNull.INSTANCE));
        routes.put("v3/app/init", this::init);
        routes.put("users/resendCode", r -> {
            JsonObject u = auth(r);
            return u == null ? DENIED : ok("", u, user(u));
        });
        routes.put("users/update", this::updateUser);
        routes.put("users/login", r -> {
            JsonObject u = find("users", "email", r.p("email"));
            if (u == null || r.p("password").isEmpty() || !r.p("password").equals(s(u, "password")))
                return err("البريد الإلكتروني أو كلمة المرور غير صحيحة");
            return ok("أهلاً بك", login(u, r.p("firebase")), user(u));
        });
        routes.put("users/verify", r -> {
            JsonObject u = auth(r);
            if (u == null) return DENIED;
            if (!r.p("code").equals(codes.get(s(u, "phone")))) return err("الرمز غير صحيح");
            t("other").add(obj("kind", "verified", "phone", s(u, "phone")));
            return ok("تم التحقق من الحساب", u, user(u));
        });
        routes.put("users/forget", r -> find("users", "email", r.p("email")) == null
                ? err("البريد الإلكتروني غير مسجل") : ok("تم إرسال تعليمات استعادة كلمة المرور", null, JsonNull.INSTANCE));
        routes.put("user/participate", r -> {
            JsonObject u = auth(r);
            if (u == null) return DENIED;
            t("other").add(obj("kind", "participation", "user_id", s(u, "user_id"), "input", r.p("input"), "t", now()));
            return ok("تم استلام مشاركتك", u, JsonNull.INSTANCE);
        });
        routes.put("users/notifications", this::notifications);
        routes.put("users/chat", this::conversations);
        routes.put("chat/send", this::sendMessage);
        routes.put("ads/chat", r -> chat(r, false));
        routes.put("ads/chat/unread", r -> chat(r, true));
        routes.put("support/send", r -> {
            JsonObject u = auth(r);
            if (u == null) return DENIED;
            if (r.p("message").isEmpty()) return err("الرسالة فارغة");
            t("support").add(obj("id", id(), "user_id", s(u, "user_id"), "admin", false, "text", r.p("message"), "t", now()));
            return ok("تم الإرسال", u, JsonNull.INSTANCE);
        });
        routes.put("support/fetchAll", this::supportChat);
        routes.put("ads/fetchAll", this::fetchAds);
        routes.put("ads/fetch", this::fetchAd);
        routes.put("ads/create", this::createAd);
        routes.put("ads/edit", this::editAd);
        routes.put("ads/fav", this::fav);
        routes.put("ads/rate", this::rate);
        routes.put("ads/stat", r -> {
            JsonObject a = find("ads", "id", r.p("post_id"));
            if (a == null) return err("الإعلان غير موجود");
            return ok("", null, obj("statistics", lastWeek(a.getAsJsonObject("views")),
                    "views_statics", byCity(a.getAsJsonObject("vcity"), false)));
        });
        routes.put("app/search", this::search);
        routes.put("markets/fetch", r -> {
            JsonObject m = find("markets", "id", r.p("id"));
            if (m == null) return err("السوق غير موجود");
            bump(m.getAsJsonObject("views"), LocalDate.now().toString());
            bump(m.getAsJsonObject("vcity"), viewerCity(r.p("user_id")));
            return ok("", null, market(m));
        });
        routes.put("markets/fetchAll", this::fetchMarkets);
        routes.put("markets/fetchMy", r -> ok("", null, arr(page(where("markets",
                m -> s(m, "manager_id").equals(r.p("user_id"))), num(r.p("start"), 0)), this::marketItem)));
        routes.put("markets/create", this::createMarket);
        routes.put("markets/edit", this::editMarket);
        routes.put("companies/fetch", r -> {
            JsonObject c = find("companies", "id", r.p("id"));
            if (c == null) return err("الشركة غير موجودة");
            c.addProperty("views", c.get("views").getAsInt() + 1);
            return ok("", null, company(c));
        });
        routes.put("categories/fetch", r -> {
            JsonObject c = find("cats", "id", r.p("id"));
            return c == null ? err("الفئة المختارة لم تعد موجودة") : ok("", null,
                    obj("id", s(c, "id"), "name", s(c, "name"), "attributes", attributes(s(c, "id"), null)));
        });
        routes.put("categories/filters", r -> ok("", null, obj("filters", attributes(r.p("id"), null))));
        routes.put("categories/fetchAll", r -> ok("", null, arr(where("cats", c -> r.p("id").equals("-1")
                ? parents(s(c, "id")).isEmpty() : parents(s(c, "id")).contains(r.p("id"))), this::category)));
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject sendCode(String raw) {
        String ph = phone(raw);
        if (ph.length() != 12) return err("رقم الهاتف غير صحيح");
        String code = String.format(java.util.Locale.US, "%06d", random.nextInt(1000000));
        codes.put(ph, code);
        System.out.println("[stand-in SMS] code for " + ph + ": " + code);
        return ok("تم إرسال رمز التحقق", null, JsonNull.INSTANCE);
    }

    private boolean verified(String ph) {
        return !where("other", o -> s(o, "kind").equals("verified") && s(o, "phone").equals(ph)).isEmpty();
    }

    private JsonObject phoneLogin(Req r) {
        String ph = phone(r.arg(3));
        if (codes.get(ph) == null || !codes.get(ph).equals(r.arg(4))) return err("رمز التحقق غير صحيح");
        JsonObject u = find("users", "phone", ph);
        if (u == null) {
            String uid = id();
            u = obj("user_id", uid, "name", "u" + uid, "email", "", "city_id", "", "phone", ph, "status", "-1");
            t("users").add(u);
        }
        t("other").add(obj("kind", "verified", "phone", ph));
        return ok("أهلاً بك", login(u, r.arg(5)), user(u));
    }

    private JsonObject login(JsonObject u, String fcm) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder tok = new StringBuilder();
        for (byte x : b) tok.append(String.format(java.util.Locale.US, "%02x", x));
        u.addProperty("token", tok.toString());
        u.addProperty("fcm", fcm);
        u.addProperty("last_login", date(now()));
        return u;
    }

    private JsonObject user(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "name", "email", "city_id", "phone", "token", "last_login", "status"})
            o.addProperty(k, s(u, k));
        return o;
    }

    private JsonObject updateUser(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        String type = r.p("edit_type");
        if (type.equals("password")) {
            if (r.p("password").length() < 4) return err("كلمة المرور قصيرة");
            u.addProperty("password", r.p("password"));
        } else if (type.equals("name_email") || type.equals("only_phone")) {
            String[][] fields = {{"email", "email"}, {"name", "name"}, {"city", "city_id"}};
            if (type.equals("name_email"))
                for (String[] f : fields) if (!r.p(f[0]).isEmpty()) u.addProperty(f[1], r.p(f[0]));
            if (!phone(r.p("phone")).isEmpty()) u.addProperty("phone", phone(r.p("phone")));
        } else {
            return err("نوع التعديل غير معروف");
        }
        if (!s(u, "email").isEmpty() && !s(u, "city_id").isEmpty()) u.addProperty("status", "1");
        return ok("تم حفظ التعديلات", u, user(u));
    }

    private String viewerCity(String userId) {
        JsonObject c = find("cities", "id", s(find("users", "user_id", userId), "city_id"));
        return c == null ? "غير محدد" : s(c, "name");
    }

    // ------------------------------------------------------------------ init data and categories

    private JsonObject init(Req r) {
        JsonElement body;
        switch (r.p("query")) {
            case "cats":
                body = arr(t("cats"), this::category);
                break;
            case "cities":
                body = arr(t("cities"), c -> c);
                break;
            case "contact_methods":
                body = arr(t("contact_methods"), c -> obj("id", s(c, "id"), "name", s(c, "name"),
                        "icon", abs(s(c, "icon")), "contact_target", s(c, "contact_target")));
                break;
            case "market_plans":
                body = arr(t("market_plans"), c -> c);
                break;
            case "market_banners":
                body = banners(banners.getAsJsonArray("market_banners"));
                break;
            case "ads":
                JsonArray statics = new JsonArray();
                for (JsonElement e : banners.getAsJsonArray("static_pics")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("contents", abs(s(o, "contents")));
                    statics.add(o);
                }
                body = obj("upper_slider", banners(banners.getAsJsonArray("upper_slider")),
                        "middle_slider", banners(banners.getAsJsonArray("middle_slider")), "static_pics", statics,
                        "external_web_url", abs(s(banners, "external_web_url")));
                break;
            case "top_5_markets":
                List<JsonObject> ms = new ArrayList<>(t("markets"));
                ms.sort(Comparator.comparingInt(m -> -marketViews(m)));
                body = arr(ms.subList(0, Math.min(5, ms.size())), m -> {
                    JsonArray pics = new JsonArray();
                    for (JsonObject a : marketAds(s(m, "id"))) if (pics.size() < 4) pics.add(obj("thumb", cover(a)));
                    while (pics.size() < 4) pics.add(obj("thumb", abs(pics.size() % 2 == 0 ? icon(m) : coverOf(m))));
                    return obj("id", s(m, "id"), "name", s(m, "name"), "pics", pics, "full", market(m));
                });
                break;
            default:
                body = new JsonArray();
        }
        return ok("", null, body);
    }

    private JsonArray banners(JsonArray src) {
        JsonArray a = new JsonArray();
        for (JsonElement e : src) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("banner_url", abs(s(b, "banner_url")));
            if (s(b, "banner_link").startsWith("w/")) b.addProperty("banner_link", abs(s(b, "banner_link")));
            a.add(b);
        }
        return a;
    }

    private String catIcon(String catId) {
        return abs("v3/file-reposit/cat-icons/" + catId + ".png");
    }

    /** Parent category ids of a category. */
    private List<String> parents(String catId) {
        List<String> l = new ArrayList<>();
        for (JsonObject k : t("links")) if (s(k, "child").equals(catId)) l.add(s(k, "parent"));
        return l;
    }

    /** The category and all below it. */
    private List<String> subtree(String catId) {
        List<String> l = new ArrayList<>();
        l.add(catId);
        for (int i = 0; i < l.size(); i++)
            for (JsonObject k : t("links"))
                if (s(k, "parent").equals(l.get(i)) && !l.contains(s(k, "child"))) l.add(s(k, "child"));
        return l;
    }

    private JsonObject category(JsonObject c) {
        String id = s(c, "id");
        JsonArray p = new JsonArray();
        for (JsonObject k : t("links"))
            if (s(k, "child").equals(id))
                p.add(obj("id", k.get("id").getAsInt(), "p", k.get("parent").getAsInt(),
                        "localcount", where("ads", a -> live(a) && s(a, "post_cat").equals(s(k, "id"))).size()));
        int children = where("links", k -> s(k, "parent").equals(id)).size();
        int count = where("ads", a -> live(a) && s(a, "cat_id").equals(id)).size();
        int places = where("markets", m -> s(m, "cat_id").equals(id)).size()
                + where("companies", m -> s(m, "cat_id").equals(id)).size();
        return obj("id", c.get("id").getAsInt(), "name", s(c, "name"), "p", p,
                "banner", banners(c.has("banner") ? c.getAsJsonArray("banner") : new JsonArray()),
                "h", children > 0, "a", count > 0, "c", c.get("c").getAsInt(), "count", count,
                "children_count", children, "markets_count", places);
    }

    private String attName(String catId, String attId) {
        JsonObject c = find("cats", "id", catId);
        if (c != null && c.has("attributes"))
            for (JsonElement e : c.getAsJsonArray("attributes"))
                if (s(e.getAsJsonObject(), "id").equals(attId)) return s(e.getAsJsonObject(), "name");
        return "";
    }

    /**
     * Attribute definitions of a category, in one shape that CategoryAttribute, FilteringAttribute and
     * AdAttributeWithOptions all read; with the ad's values when an ad is given.
     */
    private JsonArray attributes(String catId, JsonObject ad) {
        JsonArray out = new JsonArray();
        JsonObject c = find("cats", "id", catId);
        List<String> seen = new ArrayList<>();
        if (c != null && c.has("attributes"))
            for (JsonElement e : c.getAsJsonArray("attributes")) {
                JsonObject d = e.getAsJsonObject();
                JsonArray opts = new JsonArray();
                for (JsonElement o : d.getAsJsonArray("options")) opts.add(obj("name", o.getAsString()));
                seen.add(s(d, "id"));
                out.add(obj("id", s(d, "id"), "name", s(d, "name"), "placeholder", s(d, "placeholder"),
                        "place_holder", s(d, "placeholder"), "att_type", d.get("att_type").getAsInt(),
                        "min", d.get("min").getAsInt(), "max", d.get("max").getAsInt(), "options", opts,
                        "value", ad == null ? "" : attValue(ad, s(d, "id"))));
            }
        if (ad != null)
            for (JsonElement e : ad.getAsJsonArray("atts"))
                if (!seen.contains(s(e.getAsJsonObject(), "id")))
                    out.add(obj("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name"),
                            "placeholder", "", "place_holder", "", "att_type", 1, "min", 0, "max", 0,
                            "options", new JsonArray(), "value", s(e.getAsJsonObject(), "value")));
        return out;
    }

    private static String attValue(JsonObject ad, String attId) {
        for (JsonElement e : ad.getAsJsonArray("atts"))
            if (s(e.getAsJsonObject(), "id").equals(attId)) return s(e.getAsJsonObject(), "value");
        return "";
    }

    // ------------------------------------------------------------------ ads

    private static boolean live(JsonObject a) {
        return s(a, "status").equals("1");
    }

    /** Files an ad under a category link; "-1" or an unknown link leaves it without category. */
    private void placeAd(JsonObject a, String link) {
        JsonObject k = find("links", "id", link);
        a.addProperty("post_cat", k == null ? "-1" : link);
        a.addProperty("cat_id", k == null ? "-1" : s(k, "child"));
        a.addProperty("par_id", k == null ? "-1" : s(k, "parent"));
    }

    private String cover(JsonObject a) {
        for (JsonElement e : a.getAsJsonArray("pics"))
            if (s(e.getAsJsonObject(), "featured").equals("1")) return abs(s(e.getAsJsonObject(), "url"));
        return a.getAsJsonArray("pics").size() > 0 ? abs(s(a.getAsJsonArray("pics").get(0).getAsJsonObject(), "url")) : "";
    }

    private String rating(JsonObject a) {
        JsonObject rs = a.getAsJsonObject("ratings");
        return rs.size() == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", (double) sum(rs) / rs.size());
    }

    private boolean liked(JsonObject a, String userId) {
        return find2("likes", "post_id", s(a, "id"), "user_id", userId) != null;
    }

    private JsonObject find2(String table, String k1, String v1, String k2, String v2) {
        for (JsonObject o : t(table)) if (s(o, k1).equals(v1) && s(o, k2).equals(v2)) return o;
        return null;
    }

    private String cityName(String cityId) {
        return s(find("cities", "id", cityId), "name");
    }

    private JsonObject preview(JsonObject a, String viewer) {
        boolean likedIt = liked(a, viewer);
        return obj("id", s(a, "id"), "title", s(a, "title"), "details", s(a, "details"), "price", s(a, "price"),
                "city", cityName(s(a, "city_id")), "cover_pic", cover(a), "pic", cover(a), "cat_id", s(a, "cat_id"),
                "post_cat", s(a, "post_cat"), "par_id", s(a, "par_id"), "cat_direct", catIcon(s(a, "cat_id")),
                "cat_par", catIcon(s(a, "par_id")), "status", s(a, "status"),
                "status_string", live(a) ? "منشور" : "بانتظار الموافقة", "ad_type", s(a, "ad_type"),
                "user_id", s(a, "user_id"), "num_views", sum(a.getAsJsonObject("views")), "isLiked", likedIt,
                "avg_ratings", rating(a), "creation_date", date(a.get("t").getAsLong()), "full", full(a, viewer, false));
    }

    /** The FullPost / FullPostForEditing superset. */
    private JsonObject full(JsonObject a, String viewer, boolean related) {
        JsonArray pics = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("pics")) {
            JsonObject p = e.getAsJsonObject();
            pics.add(obj("id", s(p, "id"), "thumb_url", abs(s(p, "url")), "media_url", abs(s(p, "url")),
                    "featured", s(p, "featured")));
        }
        JsonArray rel = new JsonArray();
        if (related)
            for (JsonObject o : where("ads", o -> live(o) && s(o, "cat_id").equals(s(a, "cat_id")) && o != a))
                if (rel.size() < 6) rel.add(preview(o, viewer));
        StringBuilder atts = new StringBuilder();
        for (JsonElement e : a.getAsJsonArray("atts"))
            atts.append(atts.length() > 0 ? "، " : "").append(s(e.getAsJsonObject(), "name")).append(": ")
                    .append(s(e.getAsJsonObject(), "value"));
        boolean likedIt = liked(a, viewer);
        return obj("id", s(a, "id"), "user_id", s(a, "user_id"), "title", s(a, "title"), "details", s(a, "details"),
                "price", s(a, "price"), "city", cityName(s(a, "city_id")), "city_id", s(a, "city_id"),
                "address", s(a, "address"), "phone", s(a, "phone"), "cover_pic", cover(a), "pic", cover(a),
                "cat_id", s(a, "cat_id"), "post_cat", s(a, "post_cat"), "par_id", s(a, "par_id"),
                "cat_direct", catIcon(s(a, "cat_id")), "cat_par", catIcon(s(a, "par_id")), "ad_type", s(a, "ad_type"),
                "status", s(a, "status"), "market_id", s(a, "market_id"), "plan_id", s(a, "plan_id"),
                "num_views", String.valueOf(sum(a.getAsJsonObject("views"))), "avg_ratings", Double.parseDouble(rating(a)),
                "isLiked", likedIt, "liked", likedIt, "isRated", a.getAsJsonObject("ratings").has(viewer),
                "creation_date", date(a.get("t").getAsLong()), "pics", pics,
                "attributes", attributes(s(a, "cat_id"), a), "related", rel,
                "plans", arr(t("ad_plans"), p -> p), "attsString", atts.toString());
    }

    private JsonObject adsPage(List<JsonObject> list, Req r, JsonElement filters) {
        int start = num(r.p("start"), 0);
        List<JsonObject> pg = page(list, start);
        JsonObject body = obj("ads", arr(pg, a -> preview(a, r.p("user_id"))), "total", list.size(),
                "remaining", Math.max(0, list.size() - start - pg.size()));
        if (filters != null) body.add("filters", obj("filters", filters));
        return body;
    }

    private JsonObject fetchAds(Req r) {
        JsonObject me = auth(r);
        String type = r.p("fetch_type");
        Comparator<JsonObject> newest = Comparator.comparingLong(a -> -a.get("t").getAsLong());
        List<JsonObject> list;
        JsonArray filters = null;
        if (type.equals("user") || type.equals("favourite")) {
            if (me == null) return DENIED;
            String uid = s(me, "user_id");
            if (type.equals("user")) {
                list = where("ads", a -> s(a, "user_id").equals(uid));
                list.sort(newest);
            } else {
                List<JsonObject> likes = where("likes", l -> s(l, "user_id").equals(uid));
                likes.sort(Comparator.comparingLong(l -> -l.get("t").getAsLong()));
                list = new ArrayList<>();
                for (JsonObject l : likes) list.add(find("ads", "id", s(l, "post_id")));
            }
            return ok("", me, adsPage(list, r, null));
        }
        String city = r.p.containsKey("city") ? r.p("city") : r.p("city_id");
        String q = r.p("query").toLowerCase();
        String x = r.p("cat_id"), y = r.p("cat_par");
        List<String> scope;
        if (type.equals("market")) scope = null;
        else if (!x.isEmpty() && (x.equals(y) || y.isEmpty() && find("links", "id", x) == null)) scope = subtree(x);
        else if (!x.isEmpty() && find("links", "id", x) != null) scope = List.of("link:" + x);
        else if (!y.isEmpty()) scope = subtree(y);
        else scope = null;
        if (!y.isEmpty()) {
            filters = new JsonArray();
            for (JsonElement d : attributes(y, null))
                if (d.getAsJsonObject().get("att_type").getAsInt() % 2 == 0) filters.add(d);
        }
        JsonArray atts = new JsonArray();
        try {
            if (!r.p("atts").isEmpty()) atts = JsonParser.parseString(r.p("atts")).getAsJsonArray();
        } catch (RuntimeException ignored) {
            // malformed filters are ignored
        }
        final JsonArray filterList = atts;
        int min = num(r.p("min"), -1), max = num(r.p("max"), -1);
        list = where("ads", a -> live(a)
                && (!type.equals("market") || s(a, "market_id").equals(r.p("market_id")))
                && (scope == null || scope.contains(s(a, "cat_id")) || scope.contains("link:" + s(a, "post_cat")))
                && (city.isEmpty() || city.equals("-1") || city.equals(s(a, "city_id")))
                && (q.isEmpty() || (s(a, "title") + " " + s(a, "details")).toLowerCase().contains(q))
                && (min < 0 || num(s(a, "price"), -1) >= min)
                && (max < 0 || num(s(a, "price"), Integer.MAX_VALUE) <= max && num(s(a, "price"), -1) >= 0)
                && matches(a, filterList));
        switch (r.p("order_type")) {
            case "1":
                list.sort(newest.reversed());
                break;
            case "2":
                list.sort(Comparator.comparingLong(a -> price(a, Long.MAX_VALUE)));
                break;
            case "3":
                list.sort(Comparator.comparingLong(a -> -price(a, Long.MIN_VALUE + 1)));
                break;
            default:
                list.sort(newest);
        }
        return ok("", me, adsPage(list, r, filters));
    }

    /** Numeric price; non-numeric and negative prices sort last. */
    private static long price(JsonObject a, long missing) {
        long p = num(s(a, "price"), -1);
        return p < 0 ? missing : p;
    }

    /** Filter_CK list: a select filter applies when val names an option, a number filter by its min/max. */
    private boolean matches(JsonObject a, JsonArray filters) {
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject(), def = null;
            String have = attValue(a, s(f, "id"));
            for (JsonElement d : attributes(s(a, "cat_id"), null))
                if (s(d.getAsJsonObject(), "id").equals(s(f, "id"))) def = d.getAsJsonObject();
            if (def == null) continue;
            if (def.get("att_type").getAsInt() == 2) {
                int v = num(have, -1), lo = num(s(f, "min"), -1), hi = num(s(f, "max"), -1);
                if ((lo >= 0 || hi >= 0) && (v < 0 || lo >= 0 && v < lo || hi >= 0 && v > hi)) return false;
            } else if (def.getAsJsonArray("options").contains(obj("name", s(f, "val"))) && !s(f, "val").equals(have)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject fetchAd(Req r) {
        JsonObject a = find("ads", "id", r.p("id"));
        String viewer = r.p("user_id");
        if (a == null || !live(a) && !s(a, "user_id").equals(viewer)) return err("الإعلان لم يعد موجوداً");
        if (r.p.containsKey("lang")) {
            bump(a.getAsJsonObject("views"), LocalDate.now().toString());
            bump(a.getAsJsonObject("vcity"), viewerCity(viewer));
        }
        return ok("", null, full(a, viewer, true));
    }

    private JsonObject createAd(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        if (r.p("title").isEmpty() || r.p("details").isEmpty()) return err("العنوان والتفاصيل مطلوبة");
        JsonObject a = obj("id", id(), "user_id", s(u, "user_id"), "title", r.p("title"), "details", r.p("details"),
                "price", r.p("price"), "address", r.p("address"), "phone", r.p("phone"), "city_id", r.p("city_id"),
                "market_id", "-1", "plan_id", "-1", "ad_type", "0", "status", "1", "t", now(),
                "views", new JsonObject(), "vcity", new JsonObject(), "ratings", new JsonObject());
        placeAd(a, r.p("cat_id"));
        JsonObject m = find("markets", "id", r.p("market"));
        if (m != null && s(m, "manager_id").equals(s(u, "user_id"))) a.addProperty("market_id", s(m, "id"));
        JsonObject plan = find("ad_plans", "id", r.p("plan"));
        if (plan != null) {
            a.addProperty("plan_id", s(plan, "id"));
            a.addProperty("ad_type", "1");
        }
        JsonArray atts = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("attributes")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String name = attName(s(a, "cat_id"), s(o, "id"));
                atts.add(obj("id", s(o, "id"), "name", name.isEmpty() ? s(o, "name") : name, "value", s(o, "value")));
            }
        } catch (RuntimeException ignored) {
            // "null", "" or malformed: no attributes
        }
        a.add("atts", atts);
        JsonArray pics = new JsonArray();
        int cover = num(r.p("cover"), 0);
        List<String> paths = saveFiles(r);
        for (int i = 0; i < paths.size() && i < 20; i++)
            pics.add(obj("id", id(), "url", paths.get(i), "featured", i == (cover < paths.size() ? cover : 0) ? "1" : "0"));
        a.add("pics", pics);
        t("ads").add(a);
        notify(s(u, "user_id"), "تم نشر إعلانك", s(a, "title"), POST_DELIVERED, s(a, "id"));
        return ok("تم نشر إعلانك", u, obj("id", s(a, "id")));
    }

    private JsonObject editAd(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        JsonObject a = find("ads", "id", r.p("post_id"));
        if (a == null || !s(a, "user_id").equals(s(u, "user_id"))) return err("لا يمكنك تعديل هذا الإعلان");
        String code = r.p("code"), value = r.p("value");
        String[] fields = {"", "title", "details", "price", "address", "phone"};
        int c = num(code, 0);
        if (c >= 1 && c <= 5) {
            if (c <= 2 && value.isEmpty()) return err("لا يمكن ترك الحقل فارغاً");
            a.addProperty(fields[c], value);
            return ok("تم حفظ التعديل", u, JsonNull.INSTANCE);
        }
        JsonArray pics = a.getAsJsonArray("pics");
        JsonObject pic = null;
        for (JsonElement e : pics) if (s(e.getAsJsonObject(), "id").equals(r.p("media_id"))) pic = e.getAsJsonObject();
        switch (c) {
            case 6:
                JsonObject att = null;
                for (JsonElement e : a.getAsJsonArray("atts"))
                    if (s(e.getAsJsonObject(), "id").equals(r.p("att_id"))) att = e.getAsJsonObject();
                if (att == null) {
                    att = obj("id", r.p("att_id"), "name", attName(s(a, "cat_id"), r.p("att_id")));
                    a.getAsJsonArray("atts").add(att);
                }
                att.addProperty("value", value);
                return ok("تم حفظ الخاصية", u, JsonNull.INSTANCE);
            case 7:
                if (pic == null) return err("الصورة غير موجودة");
                if (s(pic, "featured").equals("1")) return err("لا يمكن حذف صورة الغلاف");
                pics.remove(pic);
                return ok("تم حذف الصورة", u, JsonNull.INSTANCE);
            case 8:
                if (pic == null) return err("الصورة غير موجودة");
                for (JsonElement e : pics) e.getAsJsonObject().addProperty("featured", e == pic ? "1" : "0");
                return ok("تم تعيين صورة الغلاف", u, JsonNull.INSTANCE);
            case 9:
                t("ads").remove(a);
                t("likes").removeIf(l -> s(l, "post_id").equals(s(a, "id")));
                return ok("تم حذف الإعلان", u, JsonNull.INSTANCE);
            case 10:
                List<String> paths = saveFiles(r);
                if (paths.isEmpty()) return err("لم يتم إرسال صور");
                for (String p : paths)
                    if (pics.size() < 20) pics.add(obj("id", id(), "url", p, "featured", pics.size() == 0 ? "1" : "0"));
                return ok("تم رفع الصور", u, JsonNull.INSTANCE);
            case 11:
                JsonObject plan = find("ad_plans", "id", value);
                a.addProperty("plan_id", plan == null ? "-1" : value);
                a.addProperty("ad_type", plan == null ? "0" : "1");
                return ok(plan == null ? "تم إلغاء التمييز" : "تم تمييز الإعلان", u, JsonNull.INSTANCE);
            case 12:
                a.addProperty("status", "1");
                a.addProperty("t", now());
                return ok("تم إعادة نشر الإعلان", u, JsonNull.INSTANCE);
            default:
                return err("رمز التعديل غير معروف");
        }
    }

    private JsonObject fav(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        JsonObject a = find("ads", "id", r.p("post_id"));
        if (a == null) return err("الإعلان غير موجود");
        String uid = s(u, "user_id");
        JsonObject l = find2("likes", "post_id", s(a, "id"), "user_id", uid);
        if (r.p("code").equals("like")) {
            if (l == null) t("likes").add(obj("user_id", uid, "post_id", s(a, "id"), "t", now()));
            return ok("تمت الإضافة إلى المفضلة", u, JsonNull.INSTANCE);
        }
        t("likes").remove(l);
        return ok("تمت الإزالة من المفضلة", u, JsonNull.INSTANCE);
    }

    private JsonObject rate(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        JsonObject a = find("ads", "id", r.p("post_id"));
        int n = num(r.p("rating"), -1);
        if (a == null || n < 0 || n > 5) return err("تقييم غير صالح");
        a.getAsJsonObject("ratings").addProperty(s(u, "user_id"), n);
        return ok("شكراً لتقييمك", u, JsonNull.INSTANCE);
    }

    private JsonObject search(Req r) {
        String q = r.p("query").toLowerCase();
        List<JsonObject> ads = where("ads", a -> live(a) && (s(a, "title") + " " + s(a, "details")).toLowerCase().contains(q));
        ads.sort(Comparator.comparingLong(a -> -a.get("t").getAsLong()));
        boolean first = num(r.p("start"), 0) == 0;
        Predicate<JsonObject> hit = m -> first && (s(m, "name") + " " + s(m, "description")).toLowerCase().contains(q);
        return ok("", null, obj("ads", adsPage(ads, r, null), "markets", arr(where("markets", hit), this::marketItem),
                "companies", arr(where("companies", hit), this::companyItem)));
    }

    // ------------------------------------------------------------------ markets and companies

    private List<JsonObject> marketAds(String marketId) {
        List<JsonObject> l = where("ads", a -> live(a) && s(a, "market_id").equals(marketId));
        l.sort(Comparator.comparingLong(a -> -a.get("t").getAsLong()));
        return l;
    }

    private int marketViews(JsonObject m) {
        int n = sum(m.getAsJsonObject("views"));
        for (JsonObject a : marketAds(s(m, "id"))) n += sum(a.getAsJsonObject("views"));
        return n;
    }

    private String icon(JsonObject m) {
        return m.has("icon") ? s(m, "icon") : "v3/app-file-reposit/markets/" + s(m, "id") + "-icon.png";
    }

    private String coverOf(JsonObject m) {
        return m.has("cover") ? s(m, "cover") : "v3/app-file-reposit/markets/" + s(m, "id") + "-cover.png";
    }

    private JsonArray contacts(JsonObject owner) {
        JsonArray out = new JsonArray();
        for (JsonElement e : owner.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject(), method = find("contact_methods", "id", s(c, "method"));
            String target = s(method, "contact_target");
            out.add(obj("id", s(c, "id"), "icon", abs(s(method, "icon")), "name", s(method, "name"),
                    "value", target.equals("1") ? abs(s(c, "value")) : s(c, "value"), "details", s(c, "details"),
                    "contact_method", num(target, -1)));
        }
        return out;
    }

    /** Market list item (Models.Market). */
    private JsonObject marketItem(JsonObject m) {
        return obj("id", s(m, "id"), "name", s(m, "name"), "icon", abs(icon(m)), "cover", abs(coverOf(m)),
                "views_count", String.valueOf(marketViews(m)), "city", cityName(s(m, "city_id")),
                "cat_icon", catIcon(s(m, "cat_id")), "description", s(m, "description"));
    }

    /** PublicMarket. */
    private JsonObject market(JsonObject m) {
        List<JsonObject> ads = marketAds(s(m, "id"));
        int n = 0, total = 0, featured = 0;
        for (JsonObject a : ads) {
            JsonObject rs = a.getAsJsonObject("ratings");
            n += rs.size();
            total += sum(rs);
            if (num(s(a, "ad_type"), 0) > 0) featured++;
        }
        float avg = n == 0 ? 0 : (float) total / n;
        JsonArray stats = new JsonArray();
        stats.add(String.valueOf(marketViews(m)));
        stats.add(String.valueOf(featured));
        stats.add(String.format(java.util.Locale.US, "%.1f", avg));
        JsonObject days = m.getAsJsonObject("views").deepCopy();
        for (JsonObject a : ads)
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("views").entrySet())
                days.addProperty(e.getKey(), (days.has(e.getKey()) ? days.get(e.getKey()).getAsInt() : 0) + e.getValue().getAsInt());
        for (JsonElement d : lastWeek(days)) stats.add(d.getAsString());
        return obj("id", s(m, "id"), "name", s(m, "name"), "description", s(m, "description"),
                "icon", abs(icon(m)), "cover", abs(coverOf(m)), "city", cityName(s(m, "city_id")),
                "cat_icon", catIcon(s(m, "cat_id")), "phone", s(m, "phone"), "manager_id", s(m, "manager_id"),
                "address", s(m, "address"), "num_ads", String.valueOf(ads.size()),
                "sum_views", String.valueOf(marketViews(m)), "avg_rate", avg, "contacts", contacts(m),
                "statistics", stats, "views_statics", byCity(m.getAsJsonObject("vcity"), true));
    }

    private JsonObject fetchMarkets(Req r) {
        String type = r.p("fetch_type"), target = r.p("target_id");
        boolean companies = type.contains("compan");
        List<String> scope = type.startsWith("category") ? subtree(target) : null;
        List<JsonObject> l = where(companies ? "companies" : "markets", m -> scope == null || scope.contains(s(m, "cat_id")));
        if (!companies) l.sort(Comparator.comparingLong(m -> -m.get("t").getAsLong()));
        return ok("", auth(r), arr(page(l, num(r.p("start"), 0)), companies ? this::companyItem : this::marketItem));
    }

    private JsonObject createMarket(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        // a refusal of a logged-in user keeps the session's token
        if (r.p("title").isEmpty() || r.p("desc").isEmpty()) return env("error", "اسم السوق ووصفه مطلوبان", s(u, "token"), JsonNull.INSTANCE);
        JsonObject cat = find("cats", "id", r.p("cat_id"));
        if (cat == null || cat.get("c").getAsInt() != 1) return env("error", "فئة السوق غير صحيحة", s(u, "token"), JsonNull.INSTANCE);
        JsonArray contacts = new JsonArray();
        if (!r.p("contacts").isEmpty())
            contacts.add(obj("id", id(), "method", "1", "value", r.p("contacts"), "details", ""));
        JsonObject m = obj("id", id(), "manager_id", s(u, "user_id"), "name", r.p("title"), "description", r.p("desc"),
                "cat_id", r.p("cat_id"), "plan_id", r.p("plan_id"), "city_id", r.p("city_id"), "address", r.p("address"),
                "phone", r.p("contacts"), "t", now(), "contacts", contacts, "views", new JsonObject(), "vcity", new JsonObject());
        t("markets").add(m);
        return ok("تم إنشاء السوق", u, obj("id", s(m, "id")));
    }

    private JsonObject editMarket(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        JsonObject m = find("markets", "id", r.p("market_id"));
        if (m == null || !s(m, "manager_id").equals(s(u, "user_id"))) return err("لا يمكنك تعديل هذا السوق");
        JsonArray contacts = m.getAsJsonArray("contacts");
        if (r.p("code").equals("3")) {
            if (r.p("value").isEmpty() || find("contact_methods", "id", r.p("method")) == null)
                return err("بيانات التواصل غير صحيحة");
            String cid = id();
            contacts.add(obj("id", cid, "method", r.p("method"), "value", r.p("value"), "details", r.p("details")));
            return ok(cid, u, JsonNull.INSTANCE);
        }
        if (r.p("code").equals("4")) {
            for (JsonElement e : contacts)
                if (s(e.getAsJsonObject(), "id").equals(r.p("contact_id"))) {
                    contacts.remove(e);
                    return ok("تم حذف وسيلة التواصل", u, JsonNull.INSTANCE);
                }
            return err("وسيلة التواصل غير موجودة");
        }
        if (r.p("code").equals("2")) {
            String field = r.fileParts.get(0)[0].contains("cover") ? "cover" : "icon";
            m.addProperty(field, saveFiles(r).get(0));
            return ok("تم تحديث الصورة", u, JsonNull.INSTANCE);
        }
        if (r.p("code").equals("1")) {
            String[][] map = {{"title", "name"}, {"desc", "description"}, {"city_id", "city_id"}, {"address", "address"},
                    {"contacts", "phone"}};
            for (String[] k : map) if (!r.p(k[0]).isEmpty()) m.addProperty(k[1], r.p(k[0]));
            return ok("تم حفظ التعديلات", u, JsonNull.INSTANCE);
        }
        if (!r.p("code").equals("5")) return err("طلب غير معروف");
        t("markets").remove(m);
        for (JsonObject a : t("ads")) if (s(a, "market_id").equals(s(m, "id"))) a.addProperty("market_id", "-1");
        return ok("تم حذف السوق", u, JsonNull.INSTANCE);
    }

    private static String shortCount(int n) {
        return n >= 1000 ? String.format(java.util.Locale.US, "%.1fK", n / 1000.0) : String.valueOf(n);
    }

    /** Company in lists: Market-shaped and CompanyLogo. */
    private JsonObject companyItem(JsonObject c) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "icon", abs(companyIcon(c)), "logo", abs(companyIcon(c)),
                "views_count", s(c, "views"), "city", cityName(s(c, "city_id")));
    }

    private String companyIcon(JsonObject c) {
        return "v3/app-file-reposit/companies/" + s(c, "id") + "-icon.png";
    }

    private JsonObject company(JsonObject c) {
        JsonArray slides = new JsonArray(), posts = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("slides")) slides.add(abs(e.getAsString()));
        for (JsonElement e : c.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("pic", abs(s(p, "pic")));
            if (s(p, "post_type").equals("1")) p.addProperty("url", abs(s(p, "url")));
            posts.add(p);
        }
        return obj("id", s(c, "id"), "name", s(c, "name"), "description", s(c, "description"),
                "icon", abs(companyIcon(c)), "username", s(c, "username"), "num_views", s(c, "views"),
                "num_views_text", shortCount(c.get("views").getAsInt()), "slides", slides, "posts", posts,
                "contacts", contacts(c));
    }

    // ------------------------------------------------------------------ messages, support, notifications

    private boolean inChat(JsonObject m, String post, String a, String b) {
        return s(m, "post_id").equals(post) && (s(m, "from").equals(a) && s(m, "to").equals(b)
                || s(m, "from").equals(b) && s(m, "to").equals(a));
    }

    private JsonObject message(JsonObject m) {
        return obj("id", s(m, "id"), "message", s(m, "text"), "sender_name", s(find("users", "user_id", s(m, "from")), "name"),
                "sender_id", s(m, "from"), "date", date(m.get("t").getAsLong()), "type", "1");
    }

    private JsonObject sendMessage(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        String me = s(u, "user_id"), to = r.p("to");
        if (r.p("message").isEmpty() || to.equals(me) || find("users", "user_id", to) == null
                || find("ads", "id", r.p("post_id")) == null) return err("تعذر إرسال الرسالة");
        t("messages").add(obj("id", id(), "post_id", r.p("post_id"), "from", me, "to", to, "text", r.p("message"),
                "t", now(), "read", false));
        notify(to, "رسالة جديدة من " + s(u, "name"), r.p("message"), OPEN_USER_MESSAGE, me + " " + r.p("post_id"));
        return ok("تم الإرسال", u, JsonNull.INSTANCE);
    }

    /** ads/chat (history, newest first from start) and ads/chat/unread (each unread message once). */
    private JsonObject chat(Req r, boolean unread) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        String me = s(u, "user_id"), other = r.p("target_id"), post = r.p("post_id");
        List<JsonObject> l = where("messages", m -> inChat(m, post, me, other)
                && (!unread || s(m, "to").equals(me) && !m.get("read").getAsBoolean()));
        l.sort(Comparator.comparingLong(m -> -num(s(m, "id"), 0)));
        if (!unread) l = page(l, num(r.p("start"), 0));
        for (JsonObject m : l) if (s(m, "to").equals(me)) m.addProperty("read", true);
        JsonObject ad = find("ads", "id", post);
        return ok("", u, obj("messages", arr(l, this::message), "post_name", s(ad, "title"),
                "post_pic", ad == null ? "" : cover(ad)));
    }

    private JsonObject conversations(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        String me = s(u, "user_id");
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (JsonObject m : t("messages")) {
            if (!s(m, "from").equals(me) && !s(m, "to").equals(me)) continue;
            String other = s(m, "from").equals(me) ? s(m, "to") : s(m, "from"), key = s(m, "post_id") + "/" + other;
            last.put(key, m);
            unread.merge(key, s(m, "to").equals(me) && !m.get("read").getAsBoolean() ? 1 : 0, Integer::sum);
        }
        List<String> keys = new ArrayList<>(last.keySet());
        keys.sort(Comparator.comparingLong(k -> -last.get(k).get("t").getAsLong()));
        return ok("", u, arr(page(keys, num(r.p("start"), 0)), k -> {
            JsonObject m = last.get(k), ad = find("ads", "id", s(m, "post_id"));
            String other = k.substring(k.indexOf('/') + 1);
            return obj("sender_name", s(find("users", "user_id", other), "name"), "title", s(ad, "title"),
                    "last_msg_date", date(m.get("t").getAsLong()), "pic", ad == null ? "" : cover(ad),
                    "last_sender", other, "post_id", s(m, "post_id"), "count_unread", String.valueOf(unread.get(k)));
        }));
    }

    private JsonObject supportChat(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        String me = s(u, "user_id");
        List<JsonObject> l = where("support", m -> s(m, "user_id").equals(me));
        l.sort(Comparator.comparingLong(m -> -num(s(m, "id"), 0)));
        return ok("", u, arr(page(l, num(r.p("start"), 0)), m -> {
            boolean admin = m.get("admin").getAsBoolean();
            return obj("id", s(m, "id"), "sender_id", admin ? "-1" : me, "receiver_id", admin ? me : "-1",
                    "message", s(m, "text"), "type", admin ? "-1" : "1", "date", date(m.get("t").getAsLong()), "seen", "1");
        }));
    }

    private JsonObject notifications(Req r) {
        JsonObject u = auth(r);
        if (u == null) return DENIED;
        List<JsonObject> l = where("notifications", n -> s(n, "user_id").equals(s(u, "user_id")));
        l.sort(Comparator.comparingLong(n -> -num(s(n, "id"), 0)));
        l = page(l, num(r.p("start"), 0));
        JsonArray out = arr(l, n -> obj("id", s(n, "id"), "title", s(n, "title"), "body", s(n, "body"),
                "target_type", s(n, "target_type"), "target_id", s(n, "target_id"),
                "date", date(n.get("t").getAsLong()), "seen", n.get("read").getAsBoolean() ? "1" : "0"));
        for (JsonObject n : l) n.addProperty("read", true);
        return ok("", u, out);
    }
}
