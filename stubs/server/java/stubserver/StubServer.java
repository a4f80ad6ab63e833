/*
 * Stand-in for the app's server, which cannot be reached here. It answers every method of
 * shared/API.md under /api/ from a store kept in memory (users, beans, shakes, draws, wins, stock)
 * and the seed data in stubs/server/data, serves the seed images and the update file under
 * /ElraFen/ and the uploaded head images under /tvapp/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Construction reads the seed JSON files, moves each card's stock count into a separate map,
 * replays the seeded earlier wins into the win list, and then binds an HttpServer to the loopback
 * address. Every /api/ request goes through handle, which runs call while holding the instance
 * lock; that lock is shared with setRandom and findUser, so the in-memory maps and lists are only
 * touched by one request at a time. Daily shake and draw limits are counted under keys that
 * include today's date. A single counter, lastId, supplies new user ids, win ids and head image
 * file names. An unknown method or file gives 404, and any exception gives 500 with the exception
 * text.
 */
public class StubServer {
    private final File data = new File(System.getProperty("stub.data", "stubs/server/data"));
    private final File uploads;
    private final HttpServer http;
    private final JSONObject app, ads = new JSONObject();
    private final List<JSONObject> cards, activities, wins = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> stock = new HashMap<>(), counts = new HashMap<>();
    private final Random codes = new SecureRandom();
    private Random random = new Random();
    private int lastId = 1000;

    private StubServer(int port) throws Exception {
        app = read("app.json");
        JSONObject a = read("ads.json");
        for (String k : new String[] {"top", "up", "left", "city"}) {
            ads.put(k, new JSONArray(items(a, k)));
        }
        cards = items(read("cards.json"), "items");
        for (JSONObject c : cards) {
            stock.put(c.getString("scratchId"), c.getInt("stock"));
            c.remove("stock");
        }
        activities = items(read("activities.json"), "items");
        JSONArray earlier = app.getJSONArray("wins");
        for (int i = 0; i < earlier.length(); i++) {
            JSONObject w = earlier.getJSONObject(i);
            win(new JSONObject().put("userId", "0").put("username", w.getString("username")),
                    find(activities, "activityId", w.optString("activityId")), find(cards, "scratchId", w.optString("scratchId")));
        }
        uploads = Files.createTempDirectory("stubserver").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.getPort() + "/api/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Draws compare random.nextDouble() with the probability: a test may pass its own Random. */
    public synchronized void setRandom(Random random) {
        this.random = random;
    }

    /** The stored user with this phone (UserInfoData fields, all strings; changes go into the store), or null. */
    public synchronized JSONObject findUser(String phone) {
        return byPhone(phone);
    }

    private JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    /** The seed list under key, each item completed with the file's defaults and dated around today. */
    private static List<JSONObject> items(JSONObject file, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = file.getJSONArray(key);
        JSONObject defaults = file.getJSONObject("defaults");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            for (Iterator<String> it = defaults.keys(); it.hasNext();) {
                String k = it.next();
                if (!o.has(k)) {
                    o.put(k, defaults.get(k));
                }
            }
            if (o.has("beginDay")) {
                o.put("beginTime", LocalDate.now().plusDays(o.getInt("beginDay")) + " 00:00:00");
                o.put("endTime", LocalDate.now().plusDays(o.getInt("endDay")) + " 23:59:59");
                o.remove("beginDay");
                o.remove("endDay");
            }
            o.put("createTime", now()).put("updateTime", now());
            list.add(o);
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), type = "application/json; charset=UTF-8";
        byte[] body = null;
        int code = 200;
        try {
            if (path.startsWith("/api/")) {
                JSONObject r;
                synchronized (this) {
                    r = call(path.substring(5), params(ex), ex.getRequestHeaders().getFirst("Host"));
                }
                body = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                File f = path.startsWith("/ElraFen/") ? new File(data, "ElraFen/" + name)
                        : path.startsWith("/tvapp/") ? new File(uploads, name) : null;
                if (f != null && f.isFile()) {
                    body = Files.readAllBytes(f.toPath());
                    type = URLConnection.guessContentTypeFromName(name);
                    type = type == null ? "application/octet-stream" : type;
                }
            }
            if (body == null) {
                code = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The query's k=v pairs (sent unencoded: decoded only where that works) and a POST's JSON object. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject o = new JSONObject(body);
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                p.put(k, o.isNull(k) ? null : o.getString(k));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private JSONObject call(String method, Map<String, String> p, String host) throws Exception {
        JSONObject u = users.get(String.valueOf(p.get("userId")));
        switch (method) {
        case "ImplUserInfovalidation.do":
        case "ImplUserInfovalidation2.do": {
            boolean known = byPhone(p.get("phone")) != null;
            if (known == method.equals("ImplUserInfovalidation.do")) {
                return reply(-2, known ? "该手机号码已经注册过" : "该手机号码未注册");
            }
            String code = digits(6);
            System.out.println("SMS to " + p.get("phone") + ": " + code);
            return ok(new JSONObject().put("number", code).put("phone", p.get("phone")));
        }
        case "ImplUserInfosave.do": {
            String phone = p.get("phone");
            if (byPhone(phone) != null) {
                return reply(-2, "该手机号码已经注册过");
            }
            String id = String.valueOf(++lastId);
            u = new JSONObject().put("userId", id).put("account", phone).put("phone", phone)
                    .put("password", p.get("password")).put("username", p.get("username")).put("age", p.get("age"))
                    .put("sex", p.get("sex")).put("equipment", p.get("equipment")).put("number", "").put("type", "0")
                    .put("email", "").put("token", "").put("bean", app.getString("startBeans")).put("status", "1")
                    .put("createTime", now()).put("updateTime", now()).put("remark", "").put("remark2", "")
                    .put("userimages", image(p.get("userimages"), ""));
            users.put(id, u);
            return ok(u);
        }
        case "ImplUserInfogetUserByName.do": {
            u = byPhone(p.get("Q_phone_S_EQ"));
            if (u == null || !u.getString("password").equals(p.get("Q_password_S_EQ"))) {
                return reply(-1, "手机号或密码错误");
            }
            return ok(u.put("equipment", p.get("Q_equipment_S_EQ")));
        }
        case "ImplUserInfofindPassword.do":
            u = byPhone(p.get("phone"));
            if (u == null) {
                return reply(-1, "该手机号码未注册");
            }
            return ok(u.put("password", p.get("password")).put("equipment", p.get("equipment")).put("updateTime", now()));
        case "ImplUserInfoupdate.do":
            if (u == null) {
                return reply(-1, "用户不存在");
            }
            for (String k : new String[] {"username", "age", "sex"}) {
                if (p.get(k) != null) {
                    u.put(k, p.get(k));
                }
            }
            return ok(u.put("userimages", image(p.get("userimages"), u.getString("userimages"))).put("updateTime", now()));
        case "ImplUserInfogetBean.do":
            return u == null ? reply(-1, "用户不存在") : reply(1, "成功").put("beans", u.getString("bean"));
        case "ImplShakegetAward.do": {
            String key = "shake " + p.get("userId") + " " + LocalDate.now();
            if (u == null || count(key) >= app.getInt("shakeLimit")) {
                return reply(-1, u == null ? "用户不存在" : "今天的摇一摇次数已用完");
            }
            counts.put(key, count(key) + 1);
            double r = random.nextDouble(), sum = 0;
            JSONArray prizes = app.getJSONArray("shake");
            for (int i = 0; i < prizes.length(); i++) {
                JSONObject prize = prizes.getJSONObject(i);
                sum += prize.getDouble("probability");
                if (r < sum) {
                    u.put("bean", String.valueOf(u.getInt("bean") + prize.getInt("beans")));
                    return ok(prize);
                }
            }
            return reply(2, "没有摇中");
        }
        case "ImplAdsgetAdsInfo.do": {
            JSONObject d = new JSONObject();
            for (Iterator<String> it = ads.keys(); it.hasNext();) {
                String k = it.next();
                d.put(k, ads.getJSONArray(k).toString());
            }
            return ok(d);
        }
        case "ImplWinlist.do":
            return ok(page(wins, p));
        case "ImplScrathlist.do":
            return ok(page(cards, p));
        case "ImplScrathgetAward.do": {
            JSONObject card = find(cards, "scratchId", p.get("scratchId"));
            if (card == null) {
                return reply(-1, "刮刮卡不存在");
            }
            String pr = p.get("probability");
            boolean win = random.nextDouble() < Double.parseDouble(pr == null || pr.isEmpty() ? card.getString("probability") : pr);
            return win ? reply(1, "中奖") : reply(2, "未中奖");
        }
        case "ImplScrathgetWin.do": {
            JSONObject card = find(cards, "scratchId", p.get("scratchId"));
            if (card == null || u == null) {
                return reply(-1, "刮刮卡或用户不存在");
            }
            String id = card.getString("scratchId");
            if (stock.get(id) <= 0) {
                return reply(3, "奖品已抽完");
            }
            if (!pay(u, card)) {
                return reply(-1, "豆豆数不足");
            }
            if (!"1".equals(p.get("type"))) {
                return reply(2, "谢谢参与");
            }
            stock.put(id, stock.get(id) - 1);
            return ok(win(u, null, card));
        }
        case "ImplActivitylist.do":
            return ok(page(activities, p));
        case "ImplActivityget.do": {
            JSONObject a = find(activities, "activityId", p.get("activityId"));
            return a == null ? reply(-1, "活动不存在") : ok(a);
        }
        case "ImplActivitygetAward.do": {
            JSONObject a = find(activities, "activityId", p.get("activityId"));
            if (a == null || u == null) {
                return reply(-1, "活动或用户不存在");
            }
            if (a.getInt("many") >= a.getInt("many2")) {
                return reply(3, "商品已抢完");
            }
            String key = "draw " + p.get("userId") + " " + a.getString("activityId") + " " + LocalDate.now();
            if (count(key) >= app.getInt("drawLimit")) {
                return reply(-1, "您的抢购次数已用完");
            }
            if (!pay(u, a)) {
                return reply(-1, "豆豆数不足");
            }
            counts.put(key, count(key) + 1);
            if (random.nextDouble() >= a.getDouble("probability")) {
                return reply(2, "没有抢中");
            }
            a.put("many", String.valueOf(a.getInt("many") + 1));
            return ok(win(u, a, null));
        }
        case "ImplAppManagerupdateApk.do":
            return ok(new JSONArray().put(new JSONObject().put("appId", "1")
                    .put("appVersion", System.getProperty("stub.appVersion", app.getString("appVersion")))
                    .put("appDesc", app.getString("appDesc")).put("createDate", LocalDate.now().toString()).put("appLink", "")
                    .put("appUrl", "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/ElraFen/" + app.getString("appFile"))));
        default:
            return null;
        }
    }

    private static JSONObject reply(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static JSONObject ok(Object data) throws Exception {
        return reply(1, "成功").put("data", data);
    }

    /** Items meeting every Q_field_type_OP bound (compared as strings), items pageStart..pageStart+pageSize-1 of them. */
    private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
        int start = Integer.parseInt(p.getOrDefault("pageStart", "0"));
        int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(list.size())));
        JSONArray out = new JSONArray();
        int n = 0;
        for (JSONObject o : list) {
            boolean keep = true;
            for (Map.Entry<String, String> e : p.entrySet()) {
                String[] k = e.getKey().split("_");
                if (k.length == 4 && k[0].equals("Q") && e.getValue() != null) {
                    int c = o.optString(k[1]).compareTo(e.getValue());
                    keep &= k[3].equals("EQ") ? c == 0 : k[3].equals("LE") ? c <= 0 : k[3].equals("GE") ? c >= 0
                            : k[3].equals("LT") ? c < 0 : k[3].equals("GT") ? c > 0 : true;
                }
            }
            if (keep && n++ >= start && out.length() < size) {
                out.put(o);
            }
        }
        return out;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.optString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) throws Exception {
        for (JSONObject o : list) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    /** Takes the item's minus beans from the user; false (nothing taken) when the user has fewer. */
    private static boolean pay(JSONObject u, JSONObject item) throws Exception {
        int left = u.getInt("bean") - item.getInt("minus");
        if (left < 0) {
            return false;
        }
        u.put("bean", String.valueOf(left));
        return true;
    }

    /** Stores a win of the activity or the card (the other one JSON null) with a new code, newest first. */
    private JSONObject win(JSONObject u, JSONObject activity, JSONObject card) throws Exception {
        String code;
        do {
            code = digits(8);
        } while (find(wins, "code", code) != null);
        JSONObject w = new JSONObject().put("winId", String.valueOf(++lastId)).put("userId", u.getString("userId"))
                .put("activity", activity == null ? JSONObject.NULL : activity.toString())
                .put("scrath", card == null ? JSONObject.NULL : card.toString())
                .put("code", code).put("winTime", now()).put("remark", "").put("remark2", u.optString("username"));
        wins.add(0, w);
        return w;
    }

    /** Stores a Base64 head image as a file served under /tvapp/ and gives its name; none given keeps old. */
    private String image(String base64, String old) throws IOException {
        if (base64 == null || base64.isEmpty()) {
            return old;
        }
        byte[] b = Base64.getMimeDecoder().decode(base64);
        String name = "head" + (++lastId) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
        Files.write(new File(uploads, name).toPath(), b);
        return name;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(codes.nextInt(10));
        }
        return sb.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
