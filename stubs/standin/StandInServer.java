/*
 * STAND-IN, not the product's code: one small working server in place of the app's servers, which can't be had
 * here. Own code on the JDK's com.sun.net.httpserver (plus Gson), written from the app's callers. It serves
 *  - the speedup host: listGame.do, getGameListByUser.do, addGame.do, delGame.do, getVpnList.do, getModel, getPackage;
 *  - the client-box host: sendLoginCode, validMobileLogin, getAuthInfo, checkLogin, products, order;
 *  - the api host: getVpnLine.do, beatHeart.do, disconn.do;
 *  - the report host and the analytics host (both post to "/?opt=put&type=json"): it records each post and answers
 *    ERROR_PUT_SUCCESS;
 *  - the files it hands out: game APK/XAPK (resourceUrl), the update APK (getPackage url), icons (iconUrl); the
 *    APKs are real ones that aapt packages, so the package manager reads their package and version.
 * The app reaches it through the system property "rocket.server" (app.core2.HttpClientHelper.redirect); the URLs it
 * hands out are on its own address. Signed requests (speedup and client-box hosts) are checked: sign = md5 of the
 * sorted, unencoded query without sign, followed by the timestamp.
 * State: data.json beside this file (games with areas and aliases, node lists per region, products, update version,
 * guide texts) is read at start; users (created at their first login), login codes, game lists, orders, paid-until
 * times, VPN sessions and the posts received are kept in memory, fresh for each server.
 * Purchase checks stay in force: an order is paid only when a test's own call says so (payOrder, setPaidUntil), a
 * user without paid time gets 1003 from getVpnLine.do, and the heartbeat's answer carries no signature (no private
 * key is made here), so the app's check of it fails as its code says it then does.
 *
 * getAuthInfo answers {result:true, message, data:{userId, mobile, ticket, vipEndTime, serverTime, headImg}}:
 * ticket is the VPN ticket (a new one at each login), vipEndTime the paid-until time in epoch ms (0 when never paid),
 * serverTime the server's clock in epoch ms, headImg the avatar's URL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    private static final long DAY = 24L * 3600 * 1000;

    /** A user, created at the first login of a phone number. */
    public static class User {
        public final String uid;
        public final String mobile;
        public String loginCode = "";
        public String ticket = "";
        public long paidUntil;
        public final List<Integer> games = new ArrayList<>();

        User(String uid, String mobile) {
            this.uid = uid;
            this.mobile = mobile;
        }
    }

    /** A pay order; paid only through payOrder. */
    public static class Order {
        public final String orderId;
        public final String payOrderId;
        public final String uid;
        public final JsonObject product;
        public final int payType;
        public boolean paid;

        Order(String orderId, String payOrderId, String uid, JsonObject product, int payType) {
            this.orderId = orderId;
            this.payOrderId = payOrderId;
            this.uid = uid;
            this.product = product;
            this.payType = payType;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> reportPosts = new ArrayList<>();
    private final List<String> analyticsPosts = new ArrayList<>();
    private final List<String> ranges = new ArrayList<>();
    private volatile int fileDelay;
    private volatile boolean ignoreRanges;
    private String updateVer;
    private int updateForce;

    private StandInServer(int port, File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        updateVer = data.getAsJsonObject("update").get("ver").getAsString();
        updateForce = data.getAsJsonObject("update").get("forceUpdate").getAsInt();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the data file beside this one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port, new File("stubs/standin/data.json"));
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test controls ----

    public synchronized String lastLoginCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized String userIdOf(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u.uid;
            }
        }
        return null;
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    public synchronized void setPaidUntil(String uid, long epochMillis) {
        users.get(uid).paidUntil = epochMillis;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks the order paid and adds the product's days to its user's paid time; false if unknown or paid. */
    public synchronized boolean payOrder(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        User user = users.get(order.uid);
        user.paidUntil = Math.max(user.paidUntil, System.currentTimeMillis()) + order.product.get("days").getAsInt() * DAY;
        return true;
    }

    public synchronized void setUpdate(String ver, int forceUpdate) {
        updateVer = ver;
        updateForce = forceUpdate;
    }

    /** Each request as "METHOD path?query", in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Bodies posted to the report host (mq ac_feedback, uc_login_info). */
    public synchronized List<String> reportPosts() {
        return new ArrayList<>(reportPosts);
    }

    /** Bodies posted to the analytics host (every other post to "/"). */
    public synchronized List<String> analyticsPosts() {
        return new ArrayList<>(analyticsPosts);
    }

    /** Makes (or finds) the user of a phone number as a login does, with a fresh login code and ticket. */
    public synchronized User login(String mobile) {
        return login(mobile, String.format("%06d", random.nextInt(1000000)));
    }

    /** Makes (or finds) the user of a phone number, logged in with code: a new ticket. */
    private User login(String mobile, String code) {
        String uid = userIdOf(mobile);
        User user = uid == null ? new User("u_" + (10001 + users.size()), mobile) : users.get(uid);
        users.put(user.uid, user);
        user.loginCode = code;
        user.ticket = hex(16);
        return user;
    }

    /** Game files go out in 4 KB pieces with this pause after each (0: at once), so that a download can be paused. */
    public void setFileDelay(int millis) {
        fileDelay = millis;
    }

    /** Whether file requests are answered whole (200) whatever their Range header asks, as some servers do. */
    public void setIgnoreRanges(boolean ignore) {
        ignoreRanges = ignore;
    }

    /** The Range header of each file request that had one, as "path bytes=N-", in arrival order. */
    public synchronized List<String> ranges() {
        return new ArrayList<>(ranges);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(ex.getRequestBody(), body);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            String answer;
            synchronized (this) {
                answer = route(path, parse(query), new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
            if (answer == null) {
                send(ex, 404, "application/json", obj("code", 404, "msg", "not found").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, answer.startsWith("{") ? "application/json;charset=utf-8" : "text/plain;charset=utf-8",
                        answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String route(String path, Map<String, String> q, String body) throws Exception {
        switch (path) {
            case "/":
                return post(q, body);
            case "/openapi/speedup/mg/listGame.do":
            case "/openapi/speedup/v3/getGameListByUser.do":
            case "/openapi/speedup/v3/addGame.do":
            case "/openapi/speedup/v3/delGame.do":
            case "/openapi/speedup/mg/getVpnList.do":
            case "/openapi/speedup/mg/getModel":
            case "/openapi/speedup/mg/getPackage":
                return (signed(q) ? speedup(path.substring(path.lastIndexOf('/') + 1), q)
                        : speedupEnvelope(1002, "签名错误")).toString();
            case "/api/mg/sendLoginCode":
            case "/api/mg/validMobileLogin":
            case "/api/mg/getAuthInfo":
            case "/api/mg/checkLogin":
            case "/api/mg/products":
            case "/api/mg/order":
                return (signed(q) ? clientBox(path.substring(path.lastIndexOf('/') + 1), q)
                        : clientBoxEnvelope(false, 1002, "签名错误")).toString();
            case "/openapi/speedup/v3/getVpnLine.do":
                return vpnLine(q).toString();
            case "/openapi/speedup/v1/beatHeart.do":
                return heartbeat(q).toString();
            case "/openapi/speedup/v1/disconn.do":
                sessions.remove(q.get("session_id"));
                return speedupEnvelope(0, "ok").toString();
            default:
                return null;
        }
    }

    /** Speedup host: envelope {code (0 = ok), msg, ...}. */
    private JsonObject speedup(String name, Map<String, String> q) {
        if (name.equals("listGame.do")) {
            JsonArray list = new JsonArray();
            for (JsonElement g : data.getAsJsonArray("games")) {
                list.add(game(g.getAsJsonObject()));
            }
            return with(speedupEnvelope(0, "ok"), "data", list);
        }
        if (name.equals("getVpnList.do")) {
            JsonArray nodes = new JsonArray();
            JsonArray region = data.getAsJsonObject("regions").getAsJsonArray(String.valueOf(q.get("regionId")));
            for (JsonElement n : region == null ? new JsonArray() : region) {
                JsonObject node = n.getAsJsonObject().deepCopy();
                node.addProperty("server_ip", "127.0.0.1");
                nodes.add(node);
            }
            return with(speedupEnvelope(0, "ok"), "server_list", nodes);
        }
        if (name.equals("getModel")) {
            JsonObject models = data.getAsJsonObject("models");
            JsonElement text = models.get(String.valueOf(q.get("model")));
            return with(speedupEnvelope(0, "ok"), "data", obj("content", (text == null ? models.get("unknown") : text).getAsString()));
        }
        if (name.equals("getPackage")) {
            return with(speedupEnvelope(0, "ok"), "data", obj("url", url() + "/files/update/rocket-" + updateVer + ".apk",
                    "ver", updateVer, "forceUpdate", updateForce));
        }
        User user = users.get(q.get("uid"));
        if (user == null) {
            return speedupEnvelope(1006, "用户不存在");
        }
        if (name.equals("getGameListByUser.do")) {
            JsonArray list = new JsonArray();
            for (int id : user.games) {
                list.add(game(findGame(id)));
            }
            return with(speedupEnvelope(0, "ok"), "gameList", list);
        }
        int gameId = Integer.parseInt(q.get("gameid"));
        if (name.equals("addGame.do")) {
            if (findGame(gameId) == null) {
                return speedupEnvelope(1008, "游戏不存在");
            }
            if (!user.games.contains(gameId)) {
                user.games.add(gameId);
            }
            return speedupEnvelope(0, "ok");
        }
        return user.games.remove(Integer.valueOf(gameId)) ? speedupEnvelope(0, "ok") : speedupEnvelope(1009, "游戏不在列表中");
    }

    /** Client-box host: envelope {result, code, message, data}. */
    private JsonObject clientBox(String name, Map<String, String> q) throws Exception {
        switch (name) {
            case "sendLoginCode": {
                String mobile = q.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return clientBoxEnvelope(false, 1001, "手机号码格式错误");
                }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return clientBoxEnvelope(true, 0, "发送成功");
            }
            case "validMobileLogin": {
                String mobile = q.get("mobile");
                String code = codes.get(mobile);
                if (code == null || !code.equals(q.get("code"))) {
                    return clientBoxEnvelope(false, 1004, "验证码错误");
                }
                codes.remove(mobile);
                return with(clientBoxEnvelope(true, 0, "登录成功"), "data", login(mobile, code).uid);
            }
            case "products": {
                JsonArray list = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("products")) {
                    list.add(obj("product", product(p.getAsJsonObject())));
                }
                return with(clientBoxEnvelope(true, 0, "ok"), "data", list);
            }
            default:
                break;
        }
        User user = users.get(q.get("userId"));
        if (user == null) {
            return clientBoxEnvelope(false, 1006, "登录信息过期，请重新登录");
        }
        if (name.equals("getAuthInfo")) {
            return with(clientBoxEnvelope(true, 0, "ok"), "data", obj("userId", user.uid, "mobile", user.mobile, "ticket", user.ticket,
                    "vipEndTime", user.paidUntil, "serverTime", System.currentTimeMillis(),
                    "headImg", url() + "/files/icon/avatar.png"));
        }
        if (name.equals("checkLogin")) {
            boolean same = user.mobile.equals(q.get("mobile")) && user.loginCode.equals(q.get("code"));
            return same ? clientBoxEnvelope(true, 0, "ok") : clientBoxEnvelope(false, 1005, "账号已在其他地方登录");
        }
        // order
        JsonObject product = null;
        for (JsonElement p : data.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(q.get("productId"))) {
                product = p.getAsJsonObject();
            }
        }
        if (product == null) {
            return clientBoxEnvelope(false, 1008, "商品不存在");
        }
        int payType = Integer.parseInt(q.get("payType"));
        if (payType != 21 && payType != 22) {
            return clientBoxEnvelope(false, 1010, "不支持的支付方式");
        }
        Order order = new Order("o" + (100001 + orders.size()), "p" + hex(8), user.uid, product, payType);
        orders.put(order.orderId, order);
        String price = product.get("priceInfo").getAsString().replace("元", "");
        JsonObject pay = payType == 22
                ? obj("url", "app_id=standin&out_trade_no=" + order.orderId + "&total_amount=" + price + "&subject="
                + URLEncoder.encode(product.get("productName").getAsString(), "UTF-8"),
                "orderId", order.orderId, "payOrderId", order.payOrderId)
                : obj("appid", "wxstandin", "partnerid", "standin", "prepayid", order.payOrderId, "noncestr", hex(8),
                "timestamp", (int) (System.currentTimeMillis() / 1000), "sign", md5(order.payOrderId + price));
        return with(clientBoxEnvelope(true, 0, "ok"), "data", pay.toString());
    }

    /** getVpnLine.do (unsigned, envelope {code, msg, ...}). */
    private JsonObject vpnLine(Map<String, String> q) {
        User user = users.get(q.get("user"));
        if (user == null) {
            return speedupEnvelope(1006, "登录信息过期，请重新登录");
        }
        if (!user.ticket.equals(q.get("ticket"))) {
            return speedupEnvelope(1005, "账号已在其他地方登录");
        }
        if (user.paidUntil <= System.currentTimeMillis()) {
            return speedupEnvelope(1003, "时长不足");
        }
        JsonObject node = null;
        JsonArray region = data.getAsJsonObject("regions").getAsJsonArray(String.valueOf(q.get("regionId")));
        for (JsonElement n : region == null ? new JsonArray() : region) {
            if (n.getAsJsonObject().get("server_id").getAsString().equals(q.get("configid"))) {
                node = n.getAsJsonObject();
            }
        }
        if (node == null) {
            return speedupEnvelope(1004, "节点不存在");
        }
        if (node.get("load").getAsString().equals("full")) {
            return speedupEnvelope(1007, "节点已满");
        }
        String sessionId = hex(12);
        sessions.put(sessionId, new String[]{user.uid, q.get("configid")});
        JsonObject server = obj("username", user.uid + "_" + sessionId.substring(0, 6), "password", hex(6),
                "server_ip", "127.0.0.1", "s5Port", data.get("lineS5Port").getAsInt());
        return with(with(speedupEnvelope(0, "ok"), "sessionid", sessionId), "server", server);
    }

    /**
     * beatHeart.do: a live session of a user with paid time gets code 0 and its result unsigned (Base64 of the plain
     * status, no private key here), so the app's decryption with its embedded public key fails.
     */
    private JsonObject heartbeat(Map<String, String> q) {
        String[] session = sessions.get(q.get("session_id"));
        JsonObject answer;
        if (session == null) {
            answer = speedupEnvelope(1006, "会话不存在");
        } else if (!users.get(session[0]).ticket.equals(q.get("ticket"))) {
            answer = speedupEnvelope(1005, "账号已在其他地方登录");
        } else if (users.get(session[0]).paidUntil <= System.currentTimeMillis()) {
            answer = speedupEnvelope(1003, "时长不足");
        } else {
            answer = with(speedupEnvelope(0, "ok"), "result",
                    Base64.getEncoder().encodeToString("{\"result\":\"0\"}".getBytes(StandardCharsets.UTF_8)));
        }
        if (!answer.has("result")) {
            answer.addProperty("result", "");
        }
        return with(answer, "random", String.valueOf(q.get("random")));
    }

    /** Report and analytics hosts: records the post, answers ERROR_PUT_SUCCESS. */
    private String post(Map<String, String> q, String body) {
        if (!"put".equals(q.get("opt"))) {
            return null;
        }
        boolean report = false;
        try {
            for (JsonElement item : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("para")) {
                String mq = item.getAsJsonObject().get("mq").getAsString();
                report |= mq.equals("ac_feedback") || mq.equals("uc_login_info");
            }
        } catch (RuntimeException notReportJson) {
            report = false;
        }
        (report ? reportPosts : analyticsPosts).add(body);
        return "ERROR_PUT_SUCCESS";
    }

    private JsonObject game(JsonObject g) {
        JsonObject out = new JsonObject();
        int id = g.get("gameId").getAsInt();
        out.addProperty("gameId", id);
        out.addProperty("iconUrl", url() + "/files/icon/" + id + ".png");
        out.add("gameName", g.get("gameName"));
        out.add("py", g.get("py"));
        out.addProperty("resourceUrl", url() + "/files/game/" + id + "." + g.get("file").getAsString());
        for (String key : new String[]{"ver", "processName", "activityName", "remark", "inner", "areaList"}) {
            out.add(key, g.get(key));
        }
        return out;
    }

    private JsonObject findGame(int id) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("gameId").getAsInt() == id) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject product(JsonObject p) {
        return obj("id", p.get("id").getAsLong(), "bizId", 2000, "productName", p.get("productName").getAsString(),
                "priceInfo", p.get("priceInfo").getAsString(), "priceOld", p.get("priceOld").getAsString());
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = files.get(path);
            if (bytes == null) {
                bytes = makeFile(path);
                if (bytes != null) {
                    files.put(path, bytes);
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !ignoreRanges) {
            synchronized (this) {
                ranges.add(path + " " + range);
            }
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            sendFile(ex, 206, type, part);
        } else {
            sendFile(ex, 200, type, bytes);
        }
    }

    /** send, but in 4 KB pieces with fileDelay after each while a test has set one. */
    private void sendFile(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (fileDelay <= 0) {
            send(ex, status, type, body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = 0; at < body.length; at += 4096) {
                out.write(body, at, Math.min(4096, body.length - at));
                out.flush();
                Thread.sleep(fileDelay);
            }
        } catch (IOException | InterruptedException clientLeftOrStopped) {
            // the downloader's size request reads only the headers
        }
    }

    /** Makes /files/icon/N.png, /files/game/N.apk|xapk, /files/update/rocket-VER.apk; null for anything else. */
    private byte[] makeFile(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/icon/") && name.endsWith(".png")) {
            return png(name.hashCode());
        }
        if (path.equals("/files/update/rocket-" + updateVer + ".apk")) {
            return apk("com.valvavia.rocket", updateVer);
        }
        if (!path.startsWith("/files/game/") || !name.matches("\\d+\\.x?apk")) {
            return null;
        }
        JsonObject g = findGame(Integer.parseInt(name.substring(0, name.indexOf('.'))));
        if (g == null || !name.endsWith("." + g.get("file").getAsString())) {
            return null;
        }
        String pkg = g.get("processName").getAsString();
        String ver = g.get("ver").getAsString();
        if (name.endsWith(".apk")) {
            return apk(pkg, ver);
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("manifest.json", obj("package_name", pkg, "version_name", ver, "name", g.get("gameName").getAsString())
                .toString().getBytes(StandardCharsets.UTF_8));
        entries.put(pkg + ".apk", apk(pkg, ver));
        entries.put("config.arm64_v8a.apk", apk(pkg, ver));
        entries.put("Android/obb/" + pkg + "/main.1." + pkg + ".obb", filler(pkg, 16 * 1024));
        return zip(entries);
    }

    /**
     * A real APK that the package manager can read, made by aapt (which the build needs too): a one-line manifest
     * renamed to the package and version asked for, and a dex-headed classes.dex.
     */
    private static byte[] apk(String pkg, String ver) throws IOException {
        Path dir = Files.createTempDirectory("standin-apk");
        try {
            Path manifest = Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android="
                    + "\"http://schemas.android.com/apk/res/android\" package=\"standin.apk\"/>").getBytes(StandardCharsets.UTF_8));
            byte[] dex = filler(pkg + ver, 24 * 1024);
            System.arraycopy("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1), 0, dex, 0, 8);
            Files.write(Files.createDirectory(dir.resolve("raw")).resolve("classes.dex"), dex);
            Path out = dir.resolve("out.apk");
            Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.toString(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "--rename-manifest-package", pkg,
                    "--version-name", ver, "-F", out.toString(), dir.resolve("raw").toString())
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream said = new ByteArrayOutputStream();
            copy(aapt.getInputStream(), said);
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt: " + said);
            }
            return Files.readAllBytes(out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] filler(String seed, int size) {
        byte[] bytes = new byte[size];
        new java.util.Random(seed.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /** A 48x48 PNG of one solid colour picked from seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (0x40 + (seed & 0x7f));
                raw[i + 1] = (byte) (0x40 + ((seed >> 8) & 0x7f));
                raw[i + 2] = (byte) (0x40 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    // ---- helpers ----

    /** The app's sign: md5 of the sorted query without sign, values unencoded, then the timestamp. */
    private static boolean signed(Map<String, String> q) {
        String sign = q.get("sign");
        String timestamp = q.get("timestamp");
        if (sign == null || timestamp == null) {
            return false;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (!e.getKey().equals("sign")) {
                query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sign.equals(md5(query + timestamp));
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    private static JsonObject speedupEnvelope(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JsonObject clientBoxEnvelope(boolean result, int code, String message) {
        return obj("result", result, "code", code, "message", message);
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], (String) v);
            }
        }
        return o;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            } catch (IOException clientLeft) {
                // the client may read only the headers (e.g. the downloader's size request)
            }
        }
    }
}
