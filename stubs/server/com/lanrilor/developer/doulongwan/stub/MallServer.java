/*
 * Stand-in for the mall backend, which is not available here (MallServer / MallInfo / mallweb under
 * DLConfig.HOST). A small working replacement for tests and local runs: JDK HttpServer on 127.0.0.1,
 * a free port, an in-memory store seeded from /mall-data.json (class path), answers computed from the
 * request and that store, in the envelope the app reads: {"status": "1"|"0"|"2"|"3", "result": ...}.
 * Its "SMS" prints the code to stdout; tests read it with lastCode(phone).
 *
 * start() runs once per class loader (so once per Robolectric sandbox, normally once per JVM), sets
 * System property "dl.host" (read by DLConfig.HOST when DLConfig is first loaded, so call start()
 * before any app class touches DLConfig) and returns the base URL. reset() re-seeds the store.
 */
package com.lanrilor.developer.doulongwan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrilor.developer.doulongwan.utils.DLEncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class MallServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final long DAY = 86_400_000L;
    private static final SecureRandom RND = new SecureRandom();
    private static final String EXPIRED = "登录已失效，请重新登录！";
    /** Routes the app sends the Authorization header to (logout may carry it in the body). */
    private static final Set<String> AUTH = new HashSet<>(Arrays.asList(
            "POST /MallServer/user/logout", "PUT /MallServer/user/changePwd", "PUT /MallServer/user/changePwdPay",
            "GET /MallServer/user", "PUT /MallServer/user/myInfo", "GET /MallServer/user/myFans",
            "GET /MallServer/commission", "POST /MallServer/banner/query", "POST /MallInfo/getlistinfo/GetCategoryList",
            "POST /MallInfo/getorderinfo/GetShoppingCartinfo", "POST /MallInfo/cartHandler/update",
            "POST /MallInfo/cartHandler/delete", "POST /MallInfo/getDetailsInfo/commission"));
    /** Keys of the user object, as DLUserInfoManager.save and model/DLUserInfo read them (plus computed ones). */
    private static final String[] USER_KEYS = {"id", "loginName", "name", "nickName", "iconUrl", "phone", "userType",
            "level", "levelName", "invitationCode", "idcard", "bankcard", "commission", "quota", "turnover",
            "blockAddress", "overage", "integral"};

    private static HttpServer server;
    private static String base;
    // the store (all access under the MallServer.class monitor)
    private static List<JsonObject> users, categories, banners, carts, goods, commissions;
    private static JsonObject userDefaults;
    private static final Map<String, String> codes = new HashMap<>();          // phone -> last SMS code
    private static final Map<String, Session> sessions = new HashMap<>();      // token -> live session
    private static final Map<Integer, Map<String, Object>> rsaKeys = new HashMap<>(); // user id -> keys of last loginPre

    private static final class Session {
        final int userId;
        final String device;
        Session(int userId, String device) { this.userId = userId; this.device = device; }
    }

    private MallServer() { }

    // ---------------------------------------------------------------- lifecycle and test hooks

    /** Starts the server once (idempotent), points "dl.host" at it and returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.createContext("/", MallServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "mall-stub");
                    t.setDaemon(true);
                    return t;
                }));
                base = "http://127.0.0.1:" + s.getAddress().getPort();
                reset();
                Thread starter = new Thread(s::start);   // the dispatcher inherits daemon: the JVM may exit
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("MallServer could not start", e);
            }
        }
        System.setProperty("dl.host", base);
        return base;
    }

    /** Re-seeds the store from /mall-data.json; ends all sessions, SMS codes and login keys. */
    public static synchronized void reset() {
        String host = base != null ? base : System.getProperty("dl.host", "");
        JsonObject d;
        try (InputStream in = MallServer.class.getResourceAsStream("/mall-data.json")) {
            if (in == null) throw new IllegalStateException("/mall-data.json not on the class path");
            d = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{host}", host)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        userDefaults = d.getAsJsonObject("userDefaults");
        users = list(d, "users");
        for (JsonObject u : users) complete(u, now);
        categories = list(d, "categories");
        banners = list(d, "banners");
        carts = list(d, "cart");
        goods = list(d, "goods");
        commissions = list(d, "commissions");
        for (List<JsonObject> l : Arrays.asList(banners, goods, commissions)) {
            for (JsonObject o : l) {   // ages in days -> time stamps in ms
                if (o.has("createDays")) o.addProperty("createtime", now - (long) (o.remove("createDays").getAsDouble() * DAY));
                o.addProperty("updatetime", o.has("updateDays") ? now - (long) (o.remove("updateDays").getAsDouble() * DAY)
                        : o.get("createtime").getAsLong());
            }
        }
        codes.clear();
        sessions.clear();
        rsaKeys.clear();
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastCode(String phone) { return codes.get(phone); }

    /** The live token of this user, or null. */
    public static synchronized String liveToken(String loginName) {
        JsonObject u = userByName(loginName);
        if (u == null) return null;
        for (Map.Entry<String, Session> e : sessions.entrySet()) if (e.getValue().userId == id(u)) return e.getKey();
        return null;
    }

    /** Logs the user in on the given device as a login would (ending the earlier session); returns the token. */
    public static synchronized String openSession(String loginName, String deviceModel) {
        JsonObject u = userByName(loginName);
        if (u == null) throw new IllegalArgumentException("no user " + loginName);
        return newSession(id(u), deviceModel);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("MallServer (stand-in mall backend) at " + start());
        System.out.println("user test01 / abc123 (phone 13800138000), test02 / qwe456 (phone 13900139000)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/mallweb") || path.startsWith("/mallweb/")) {
                String q = ex.getRequestURI().getQuery();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(path) + "</title></head>"
                        + "<body><h1>" + esc(path) + "</h1><p>query: " + esc(q == null ? "" : q) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html);
                return;
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String route = ex.getRequestMethod() + " " + (path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            JsonObject reply;
            synchronized (MallServer.class) {
                reply = route(route, body, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (reply == null) send(ex, 404, "application/json; charset=utf-8", GSON.toJson(reply("0", "no such api: " + route)));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(reply("0", "服务器异常：" + e)));
        }
    }

    private static JsonObject route(String route, JsonObject b, Map<String, String> q, String token) {
        switch (route) {
            case "POST /MallServer/user/loginPre": return loginPre(b);
            case "POST /MallServer/user/loginUser": return login(b);
            case "GET /MallServer/user/getIdentifyCode": return identifyCode(q);
            case "POST /MallServer/user/registerApp": return register(b);
            case "PUT /MallServer/user/resetPwd": return resetPwd(b);
            default: break;
        }
        if (!AUTH.contains(route)) return null;
        if (token == null) token = str(b, "Authorization");                 // logout may send it in the body
        Session s = token == null ? null : sessions.get(token.startsWith("Bearer ") ? token.substring(7) : token);
        JsonObject me = s == null ? null : userById(s.userId);
        if (me == null) return reply("3", EXPIRED);
        switch (route) {
            case "POST /MallServer/user/logout":
                endSessions(id(me));
                return reply("1", "退出成功！");
            case "PUT /MallServer/user/changePwd": return changePwd(me, b);
            case "PUT /MallServer/user/changePwdPay": return changePayPwd(me, b);
            case "GET /MallServer/user": return reply("1", userJson(me));
            case "PUT /MallServer/user/myInfo": {
                String nick = str(b, "nickName").trim();
                if (nick.isEmpty() || nick.length() > 20) return reply("0", "昵称须为1-20个字符！");
                me.addProperty("nickName", nick);
                return reply("1", "修改成功！");
            }
            case "GET /MallServer/user/myFans": return fans(me, q);
            case "GET /MallServer/commission": return commission(me);
            case "POST /MallServer/banner/query": return bannerList(b);
            case "POST /MallInfo/getlistinfo/GetCategoryList": {
                JsonObject r = new JsonObject();
                r.add("info_list", array(categories));
                r.addProperty("length", categories.size());
                r.addProperty("localtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return reply("1", r);
            }
            case "POST /MallInfo/getorderinfo/GetShoppingCartinfo": return cartList(me, b);
            case "POST /MallInfo/cartHandler/update": return cartUpdate(me, b);
            case "POST /MallInfo/cartHandler/delete": {
                JsonObject row = cartRow(me, num(b, "cart_id", -1));
                if (row == null) return reply("0", "购物车中没有该商品！");
                carts.remove(row);
                return reply("1", "success");
            }
            case "POST /MallInfo/getDetailsInfo/commission": return entrustGoods(me, b);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- login, register, passwords

    private static JsonObject loginPre(JsonObject b) {
        JsonObject u = userByName(str(b, "loginName"));
        if (u == null) return reply("0", "用户不存在！");
        Map<String, Object> keys = DLEncryptUtil.Companion.createRSAKeys(str(u, "rsa1"));
        rsaKeys.put(id(u), keys);
        return reply("1", GSON.toJsonTree(keys));
    }

    private static JsonObject login(JsonObject b) {
        JsonObject u = userByName(str(b, "loginName"));
        if (u == null) return reply("0", "用户不存在！");
        Map<String, Object> keys = rsaKeys.get(id(u));
        if (keys == null) return reply("0", "请先获取登录密钥！");
        String expected = DLEncryptUtil.Companion.encodePwdDouble(str(u, "pwd1"), JSONObject.fromObject(keys));
        if (!expected.equals(str(b, "password"))) return reply("0", "用户名或密码错误！");
        String device = str(b, "deviceModel");
        for (Session s : sessions.values()) {
            if (s.userId == id(u) && !s.device.equals(device) && !truthy(str(b, "confirm"))) {
                return reply("2", "该账号已在其他设备（" + s.device + "）登录，继续登录将使其下线，是否继续登录？");
            }
        }
        JsonObject o = userJson(u);
        o.addProperty("accessToken", newSession(id(u), device));
        o.addProperty("result", "登录成功！");
        o.addProperty("status", 1);
        return reply("1", o);
    }

    private static JsonObject identifyCode(Map<String, String> q) {
        String phone = q.getOrDefault("phone", "").trim();
        String name = q.getOrDefault("loginName", "").trim();
        String required = q.containsKey("requirde") ? q.get("requirde") : q.getOrDefault("required", "");
        if (!phone.matches("1\\d{10}")) return reply("0", "手机号格式错误！");
        if ("registered".equals(required)) {
            JsonObject u = userByName(name);
            if (u == null || !str(u, "phone").equals(phone)) return reply("0", "账号不存在或与手机号不匹配！");
        } else if ("unregistered".equals(required)) {
            String taken = taken(name, phone);
            if (taken != null) return reply("0", taken);
        }
        String code = randomText(6, "0123456789");
        codes.put(phone, code);
        System.out.println("[MallServer SMS] to " + phone + ": " + code);
        return reply("1", "验证码已发送");
    }

    /** registerApp: without a password it only checks the form (code, names, invitation); with one it creates the user. */
    private static JsonObject register(JsonObject b) {
        String name = str(b, "loginName").trim();
        if (name.isEmpty()) name = str(b, "name").trim();                      // DLRequestManager.register's form
        String phone = str(b, "phone").trim(), code = str(b, "identifyCode"), pwd = str(b, "password");
        String invite = str(b, "invitationCode").trim();
        if (name.isEmpty() || !phone.matches("1\\d{10}")) return reply("0", "账户名或手机号有误！");
        String taken = taken(name, phone);
        if (taken != null) return reply("0", taken);
        boolean legacy = !b.has("loginName") && !b.has("identifyCode");
        if (!legacy && (code.isEmpty() || !code.equals(codes.get(phone)))) return reply("0", "验证码错误！");
        JsonObject inviter = null;
        if (!invite.isEmpty()) {
            for (JsonObject u : users) if (str(u, "invitationCode").equalsIgnoreCase(invite)) inviter = u;
            if (inviter == null) return reply("0", "邀请码无效！");
        } else if (num(b, "type", 1) == 2) {
            return reply("0", "请填写邀请码！");
        }
        if (pwd.isEmpty()) return reply("1", "验证通过");
        if (pwd.length() < 6 || pwd.length() > 32) return reply("0", "密码格式有误！");
        JsonObject u = new JsonObject();
        int newId = 1000;
        for (JsonObject o : users) newId = Math.max(newId, id(o));
        u.addProperty("id", newId + 1);
        u.addProperty("loginName", name);
        u.addProperty("phone", phone);
        u.addProperty("nickName", name);
        u.addProperty("password", pwd);
        u.addProperty("userType", num(b, "type", 1));
        u.addProperty("inviterId", inviter == null ? 0 : id(inviter));
        if (!str(b, "gender").isEmpty()) u.addProperty("gender", str(b, "gender"));
        complete(u, System.currentTimeMillis());
        users.add(u);
        codes.remove(phone);
        return reply("1", "注册成功！");
    }

    private static JsonObject resetPwd(JsonObject b) {
        JsonObject u = userByName(str(b, "loginName").trim());
        if (u == null) return reply("0", "用户不存在！");
        String pwd = str(b, "password");
        if (pwd.isEmpty() && !str(u, "phone").equals(str(b, "phone").trim())) return reply("0", "手机号与账号不匹配！");
        String code = str(b, "identifyCode");
        if (code.isEmpty() || !code.equals(codes.get(str(u, "phone")))) return reply("0", "验证码错误！");
        if (pwd.isEmpty()) return reply("1", "验证通过");
        if (pwd.length() < 6 || pwd.length() > 32) return reply("0", "密码格式有误！");
        u.addProperty("pwd1", pwd1(u, pwd));
        codes.remove(str(u, "phone"));
        endSessions(id(u));
        return reply("1", "密码重置成功！");
    }

    private static JsonObject changePwd(JsonObject me, JsonObject b) {
        String old = str(b, "oldPassword"), pwd = str(b, "newPassword");
        if (old.isEmpty() || !pwd1(me, old).equals(str(me, "pwd1"))) return reply("0", "原密码错误！");
        if (pwd.length() < 6 || pwd.length() > 32) return reply("0", "新密码格式有误！");
        me.addProperty("pwd1", pwd1(me, pwd));
        endSessions(id(me));                                                   // the app logs in again
        return reply("1", "修改成功！");
    }

    private static JsonObject changePayPwd(JsonObject me, JsonObject b) {
        String old = str(b, "oldPassword"), pwd = str(b, "newPassword");
        if (!old.equals(str(me, "payPassword"))) return reply("0", "原支付密码错误！");
        if (!pwd.matches("\\d{6}")) return reply("0", "支付密码须为6位数字！");
        me.addProperty("payPassword", pwd);
        return reply("1", "修改成功！");
    }

    // ---------------------------------------------------------------- user data

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : USER_KEYS) o.add(k, u.get(k));
        List<JsonObject> fans = fansOf(u);
        BigDecimal commission = BigDecimal.ZERO;
        for (JsonObject f : fans) commission = commission.add(dec(f, "totalCommission"));
        o.addProperty("commission", money(commission));
        o.addProperty("suggests", fans.size());
        int goodsNum = 0;
        for (JsonObject g : goods) if (num(g, "user_id", 0) == id(u) && num(g, "status", 0) <= 1) goodsNum++;
        o.addProperty("goodsNum", goodsNum);
        return o;
    }

    private static JsonObject fans(JsonObject me, Map<String, String> q) {
        List<JsonObject> fans = fansOf(me);
        fans.sort(Comparator.comparingLong((JsonObject f) -> f.get("createtime").getAsLong()).reversed());
        BigDecimal total = BigDecimal.ZERO, month = BigDecimal.ZERO;
        for (JsonObject f : fans) {
            total = total.add(dec(f, "totalCommission"));
            month = month.add(dec(f, "monthCommission"));
        }
        int pageNum = Math.max(1, parse(q.get("pageNum"), 1)), pageSize = Math.max(1, parse(q.get("pageSize"), 10));
        JsonArray rows = new JsonArray();
        for (JsonObject f : page(fans, pageNum, pageSize)) {
            JsonObject r = new JsonObject();
            r.addProperty("clevel", str(f, "level"));
            r.addProperty("createtime", str(f, "createtime"));                  // seconds
            r.addProperty("iconurl", str(f, "iconUrl"));
            r.addProperty("id", str(f, "id"));
            r.addProperty("name", str(f, "name"));
            r.addProperty("nickName", str(f, "nickName"));
            r.addProperty("phone", str(f, "phone"));
            r.addProperty("totalCommission", str(f, "totalCommission"));
            rows.add(r);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("pageNum", pageNum);
        pageInfo.addProperty("pageSize", pageSize);
        pageInfo.addProperty("total", fans.size());
        pageInfo.addProperty("pages", (fans.size() + pageSize - 1) / pageSize);
        pageInfo.add("list", rows);
        pageInfo.addProperty("hasNextPage", (long) pageNum * pageSize < fans.size());
        JsonObject r = new JsonObject();
        r.addProperty("suggests", fans.size());
        r.addProperty("commission", money(total));
        r.addProperty("monthTurnover", money(month));
        r.add("list", pageInfo);
        return reply("1", r);
    }

    private static JsonObject commission(JsonObject me) {
        JsonObject c = null;
        for (JsonObject o : commissions) if (num(o, "userId", 0) == id(me)) c = o;
        JsonObject r = new JsonObject();
        long now = System.currentTimeMillis();
        r.addProperty("clevel", num(me, "level", 1));
        r.addProperty("createtime", c == null ? now : c.get("createtime").getAsLong());
        r.addProperty("id", c == null ? 0 : num(c, "id", 0));
        for (String k : new String[]{"overage", "overageFrozen", "withdraw"}) r.addProperty(k, c == null ? "0.00" : str(c, k));
        r.addProperty("remark", c == null ? "" : str(c, "remark"));
        r.addProperty("status", c == null ? 1 : num(c, "status", 1));
        r.addProperty("updatetime", c == null ? now : c.get("updatetime").getAsLong());
        r.addProperty("userId", id(me));
        return reply("1", r);
    }

    // ---------------------------------------------------------------- goods, banners, cart

    private static JsonObject bannerList(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonObject o : banners) {
            if (matches(b.get("btype"), str(o, "btype")) && matches(b.get("bsystem"), str(o, "bsystem"))) out.add(o.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.add("list", out);
        return reply("1", r);
    }

    private static JsonObject cartList(JsonObject me, JsonObject b) {
        int userId = userById(num(b, "user_id", -1)) != null ? num(b, "user_id", -1) : id(me);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : carts) if (num(c, "user_id", 0) == userId) rows.add(c);
        List<JsonObject> pageRows = page(rows, Math.max(1, num(b, "page", 1)), Math.max(1, num(b, "count", 5)));
        JsonObject r = new JsonObject();
        r.add("info_list", array(pageRows));
        r.addProperty("length", pageRows.size());
        r.addProperty("total", rows.size());
        r.addProperty("localtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return reply("1", r);
    }

    private static JsonObject cartUpdate(JsonObject me, JsonObject b) {
        int cartId = num(b, "cart_id", -1), amount = num(b, "amount", -1);
        JsonObject row = cartRow(me, cartId);
        JsonObject r = new JsonObject();
        r.addProperty("cart_id", cartId);
        r.addProperty("amount", row == null ? amount : num(row, "amount", 0));
        if (row == null) r.addProperty("message", "cart not found");
        else if (amount < 1) r.addProperty("message", "amount invalid");
        else if (amount > num(row, "stock", 0)) r.addProperty("message", "amount not enough");
        else {
            row.addProperty("amount", amount);
            r.addProperty("amount", amount);
            return reply("1", r);
        }
        return reply("0", r);
    }

    private static JsonObject entrustGoods(JsonObject me, JsonObject b) {
        int userId = userById(num(b, "user_id", -1)) != null ? num(b, "user_id", -1) : id(me);
        int type = num(b, "goods_type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : goods) if (num(g, "user_id", 0) == userId && num(g, "goods_type", 0) == type) rows.add(g);
        rows.sort(Comparator.comparingLong((JsonObject g) -> g.get("createtime").getAsLong()).reversed());
        int count1 = 0, count2 = 0, todayNum = 0;
        BigDecimal money = BigDecimal.ZERO, todayMoney = BigDecimal.ZERO;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        for (JsonObject g : rows) {
            count1 += num(g, "total_amount", 0);
            count2 += num(g, "amount_sell", 0);
            money = money.add(dec(g, "total_money"));
            if (g.get("updatetime").getAsLong() >= midnight.getTimeInMillis() && num(g, "amount_sell", 0) > 0) {
                todayNum += num(g, "amount_sell", 0);
                todayMoney = todayMoney.add(dec(g, "total_money"));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : page(rows, Math.max(1, num(b, "page", 1)), Math.max(1, num(b, "count", 5)))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"amount_sell", "descriptions", "image1", "old_price", "price", "remark", "status",
                    "total_amount", "total_money"}) o.add(k, g.get(k));
            o.addProperty("createtime", str(g, "createtime"));                  // milliseconds, as a string
            o.addProperty("updatetime", str(g, "updatetime"));
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("commission_msg", list);
        r.addProperty("count1", count1);
        r.addProperty("count2", count2);
        r.addProperty("money", money(money));
        r.addProperty("today_money", money(todayMoney));
        r.addProperty("today_num", todayNum);
        return reply("1", r);
    }

    // ---------------------------------------------------------------- store helpers

    /** Fills a user from userDefaults; keeps the password only as pwd1 = encodePwd(password, rsa1). */
    private static void complete(JsonObject u, long now) {
        for (Map.Entry<String, JsonElement> e : userDefaults.entrySet()) if (!u.has(e.getKey())) u.add(e.getKey(), e.getValue().deepCopy());
        if (str(u, "name").isEmpty()) u.addProperty("name", str(u, "loginName"));
        if (!u.has("rsa1")) u.addProperty("rsa1", randomText(10, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"));
        if (!u.has("invitationCode")) u.addProperty("invitationCode", newInviteCode());
        u.addProperty("createtime", (now - (long) (u.get("days").getAsDouble() * DAY)) / 1000);   // seconds
        u.addProperty("pwd1", pwd1(u, str(u, "password")));
        u.remove("password");
    }

    private static JsonObject userByName(String name) {
        for (JsonObject u : users) if (str(u, "loginName").equals(name)) return u;
        return null;
    }

    private static JsonObject userById(int id) {
        for (JsonObject u : users) if (id(u) == id) return u;
        return null;
    }

    private static List<JsonObject> fansOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : users) if (num(f, "inviterId", 0) == id(u)) l.add(f);
        return l;
    }

    private static JsonObject cartRow(JsonObject me, int cartId) {
        for (JsonObject c : carts) if (num(c, "id", -1) == cartId && num(c, "user_id", 0) == id(me)) return c;
        return null;
    }

    /** A message when the login name or phone is already registered, else null. */
    private static String taken(String name, String phone) {
        for (JsonObject u : users) {
            if (str(u, "loginName").equals(name)) return "该账户名已被注册！";
            if (str(u, "phone").equals(phone)) return "该手机号已被注册！";
        }
        return null;
    }

    /** The stored first-step form of a password: encodePwd(plain, rsa1); a 32-hex value is taken as already encoded. */
    private static String pwd1(JsonObject u, String pwd) {
        return pwd.matches("[0-9a-f]{32}") ? pwd : DLEncryptUtil.Companion.encodePwd(pwd, str(u, "rsa1"));
    }

    private static String newSession(int userId, String device) {
        endSessions(userId);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(userId, device == null ? "" : device));
        return token;
    }

    private static void endSessions(int userId) {
        sessions.values().removeIf(s -> s.userId == userId);
        rsaKeys.remove(userId);
    }

    private static String newInviteCode() {
        String code;
        do {
            code = "DL" + randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (users != null && invitationTaken(code));
        return code;
    }

    private static boolean invitationTaken(String code) {
        for (JsonObject u : users) if (code.equals(str(u, "invitationCode"))) return true;
        return false;
    }

    // ---------------------------------------------------------------- JSON and HTTP helpers

    private static JsonObject reply(String status, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o;
    }

    /** A value as the app sent it, as text ("" when absent or null): OKHttpPost sends strings, the async calls numbers. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) { return parse(str(o, key), def); }

    private static int parse(String s, int def) {
        try {
            return s == null || s.trim().isEmpty() ? def : new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int id(JsonObject u) { return num(u, "id", -1); }

    private static BigDecimal dec(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static boolean truthy(String s) { return "true".equalsIgnoreCase(s) || "1".equals(s); }

    /** Whether a filter (absent, a string or an array of strings) admits the value. */
    private static boolean matches(JsonElement filter, String value) {
        if (filter == null || filter.isJsonNull()) return true;
        if (!filter.isJsonArray()) return filter.getAsString().equals(value);
        for (JsonElement e : filter.getAsJsonArray()) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = (int) Math.min(all.size(), (long) (pageNum - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<JsonObject> list(JsonObject d, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o.deepCopy());
        return a;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String randomText(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
