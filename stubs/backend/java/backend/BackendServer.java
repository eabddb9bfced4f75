// Stand-in for the maker's backend (stubs/): accounts, settings, VIP packages, orders that always stay unpaid, profile, ads; state in memory; run on 127.0.0.1.
// Data files (config.json, users.json, ads.json, ad.png) live in stubs/backend/data/. Nothing is ever paid:
// orders are created "unpaid" and there is no route that changes that, so users are never VIP here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    private static final Map<String, String> AGREEMENTS = Map.of(
            "user", "用户协议", "privacy", "隐私协议", "vip", "会员服务协议");

    /** key is the phone number, or "qq:" + access token; password is null when not known. */
    private record User(long id, String key, String password, String nickname) {}

    /** A sent SMS code; used flips once on a successful login. */
    private record Sms(String code, long expiresAt, AtomicBoolean used) {}

    private record Order(String no, long userId, String payMethod, String amount) {}

    /** A non-JSON reply (HTML page, static file). */
    private record Raw(int status, String contentType, byte[] body) {}

    /** Turned into an error reply: HTTP status plus {"message": ...}. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        Object handle(Req req) throws IOException;
    }

    private record Route(String method, Pattern pattern, Handler handler) {}

    /** One request: path match groups, query + form fields, and the auth header. */
    private final class Req {
        final HttpExchange ex;
        final Matcher match;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex, Matcher match) throws IOException {
            this.ex = ex;
            this.match = match;
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        User user() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            User u = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            if (u == null) throw new HttpError(401, "请先登录");
            return u;
        }
    }

    private final File dataDir;
    private final JsonObject settings;
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, Sms> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<String> adReports = new CopyOnWriteArrayList<>();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile int port;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        JsonObject config = readJson("config.json").getAsJsonObject();
        settings = config.getAsJsonObject("settings");
        config.getAsJsonArray("packages").forEach(p -> packages.add(p.getAsJsonObject()));
        readJson("ads.json").getAsJsonArray().forEach(a -> ads.add(a.getAsJsonObject()));
        for (JsonElement e : readJson("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String phone = u.get("phone").getAsString();
            users.put(phone, new User(nextUserId.getAndIncrement(), phone,
                    u.get("password").getAsString(), u.get("nickname").getAsString()));
        }

        route("GET", "/api/v2/settings", r -> Map.of("data", resolvedSettings()));
        route("GET", "/agreement/([^/]+)\\.html", this::agreement);
        route("GET", "/api/v2/packages", r -> Map.of("data", packages));
        route("POST", "/api/v2/auth/sms", this::sendSms);
        route("POST", "/api/v2/auth/mobile", this::mobileLogin);
        route("POST", "/api/v2/auth/password", this::passwordLogin);
        route("POST", "/api/v2/auth/qq", this::qqLogin);
        route("GET", "/api/v2/profile", r -> profile(r.user()));
        route("POST", "/api/v2/account/cancel", this::cancelAccount);
        route("GET", "/api/v2/ads", this::listAds);
        route("POST", "/api/v2/ads/report", this::reportAd);
        route("GET", "/static/([^/]+)", this::staticFile);
        route("POST", "/api/v2/orders", this::createOrder);
        route("GET", "/api/v2/orders/([^/]+)", this::orderStatus);
        route("GET", "/pay/([^/]+)", this::payPage);
    }

    // ---- lifecycle ----

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public String smsCodeFor(String phone) {
        Sms s = smsCodes.get(phone);
        return s == null ? null : s.code();
    }

    public List<String> adReports() {
        return List.copyOf(adReports);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8765);
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendServer backend = new BackendServer(data);
        backend.start(port);
        System.out.println("[backend] listening on " + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing and replies ----

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean pathKnown = false;
            try {
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(path);
                    if (!m.matches()) continue;
                    pathKnown = true;
                    if (!r.method.equals(ex.getRequestMethod())) continue;
                    Object result = r.handler.handle(new Req(ex, m));
                    if (result instanceof Raw raw) send(ex, raw.status, raw.contentType, raw.body);
                    else sendJson(ex, 200, result);
                    return;
                }
                if (pathKnown) throw new HttpError(405, "method not allowed");
                throw new HttpError(404, "not found");
            } catch (HttpError e) {
                sendJson(ex, e.status, Map.of("message", e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, 500, Map.of("message", "服务器错误"));
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Raw html(int status, String title, String paragraph) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + paragraph + "</p></body></html>";
        return new Raw(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Builds an ordered JSON object from key, value pairs. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private JsonElement readJson(String name) {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + new File(dataDir, name), e);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + port;
    }

    private String withBase(String value) {
        return value.replace("{base}", base());
    }

    private static String random(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    // ---- settings, agreements, packages ----

    private Map<String, Object> resolvedSettings() {
        Map<String, Object> out = new LinkedHashMap<>();
        settings.entrySet().forEach(e -> out.put(e.getKey(), withBase(e.getValue().getAsString())));
        return out;
    }

    private Object agreement(Req r) {
        String title = AGREEMENTS.get(r.match.group(1));
        if (title == null) throw new HttpError(404, "not found");
        return html(200, title, "这是演示服务器（stand-in）提供的" + title + "占位文本，并非正式协议。");
    }

    private JsonObject findPackage(String id) {
        for (JsonObject p : packages) if (p.get("id").getAsString().equals(id)) return p;
        return null;
    }

    // ---- accounts ----

    private Object sendSms(Req r) {
        String phone = r.param("phone");
        if (!phone.matches("\\d{11}")) throw new HttpError(400, "手机号格式不正确");
        String code = random(6);
        smsCodes.put(phone, new Sms(code, System.currentTimeMillis() + SMS_TTL_MS, new AtomicBoolean()));
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return Map.of("sent", true);
    }

    private Object mobileLogin(Req r) {
        String phone = r.param("phone");
        Sms s = smsCodes.get(phone);
        if (s == null || !s.code().equals(r.param("code")) || System.currentTimeMillis() >= s.expiresAt()
                || !s.used().compareAndSet(false, true)) throw new HttpError(400, "验证码错误");
        String nick = "用户" + phone.substring(phone.length() - 4);
        return login(users.computeIfAbsent(phone, k -> new User(nextUserId.getAndIncrement(), k, null, nick)));
    }

    private Object passwordLogin(Req r) {
        User u = users.get(r.param("phone"));
        if (u == null || u.password() == null || !u.password().equals(r.params.getOrDefault("password", "")))
            throw new HttpError(400, "手机号或密码错误");
        return login(u);
    }

    private Object qqLogin(Req r) {
        String token = r.param("access_token");
        if (token.isEmpty()) throw new HttpError(400, "QQ 授权无效");
        return login(users.computeIfAbsent("qq:" + token, k -> new User(nextUserId.getAndIncrement(), k, null, "QQ用户")));
    }

    private Object login(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return obj("token", token, "user_id", u.id(), "vip", false, "vip_due_time", 0);
    }

    private Object profile(User u) {
        return obj("user_id", u.id(), "nickname", u.nickname(), "vip", false, "vip_due_time", 0);
    }

    private Object cancelAccount(Req r) {
        User u = r.user();
        users.remove(u.key(), u);
        tokens.values().removeIf(t -> t.id() == u.id());
        return Map.of("cancelled", true);
    }

    // ---- ads ----

    private Object listAds(Req r) {
        String position = r.params.get("position");
        List<Object> out = new ArrayList<>();
        for (JsonObject a : ads) {
            String p = a.get("position").getAsString();
            if (position != null && !position.isEmpty() && !position.equals(p)) continue;
            out.add(obj("id", a.get("id"), "url", withBase(a.get("url").getAsString()),
                    "action", a.get("action").getAsString(),
                    "image", base() + "/static/" + a.get("image").getAsString(), "position", p));
        }
        return Map.of("data", out);
    }

    private Object reportAd(Req r) {
        String id = r.param("id"), event = r.param("event");
        if (!event.equals("impression") && !event.equals("click")) throw new HttpError(400, "未知事件");
        adReports.add(id + ":" + event + ":" + r.param("position") + ":" + r.param("channel"));
        System.out.println("[backend] ad " + id + " " + event);
        return Map.of("ok", true);
    }

    private Object staticFile(Req r) throws IOException {
        String name = r.match.group(1);
        File f = new File(dataDir, name);
        // only the ad images: the data files (users.json holds passwords) are not served
        if (name.contains("..") || name.contains("\\") || !name.endsWith(".png") || !f.isFile())
            throw new HttpError(404, "not found");
        return new Raw(200, "image/png", Files.readAllBytes(f.toPath()));
    }

    // ---- orders (never paid) ----

    private Object createOrder(Req r) {
        User u = r.user();
        JsonObject pkg = findPackage(r.param("package_id"));
        if (pkg == null) throw new HttpError(400, "套餐不存在");
        String method = r.param("pay_method");
        if (!method.equals("alipay") && !method.equals("wechat")) throw new HttpError(400, "不支持的支付方式");
        String amount = pkg.get("price_" + method).getAsString();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Order order;
        do {
            order = new Order("MC" + stamp + random(4), u.id(), method, amount);
        } while (orders.putIfAbsent(order.no(), order) != null);
        Map<String, Object> out = obj("order_no", order.no(), "pay_method", method, "amount", amount,
                "pay_url", base() + "/pay/" + order.no());
        if (method.equals("wechat")) {
            out.put("wechat", obj("appid", "wx_standin", "partnerid", "1900000000",
                    "prepayid", "wx_prepay_" + order.no(), "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STANDIN"));
        }
        return out;
    }

    private Object orderStatus(Req r) {
        User u = r.user();
        Order o = orders.get(r.match.group(1));
        if (o == null || o.userId() != u.id()) throw new HttpError(404, "订单不存在");
        return obj("order_no", o.no(), "status", "unpaid", "paid", false);
    }

    private Object payPage(Req r) {
        Order o = orders.get(r.match.group(1));
        if (o == null) throw new HttpError(404, "订单不存在");
        return html(200, "订单 " + o.no(), "订单 " + o.no() + " 待支付（演示服务器不收款）");
    }
}
