/*
 * Stand-in for the game's account and pay server (not the real service). A small HTTP server on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver that answers the Endpoints.ApiPath paths the
 * SDK calls (all but USER_INFO). It decodes the one "p" query parameter util.HttpClient sends
 * (JsonSigner's format), checks "sign" with the game's product key (SignUtil.signParams) and keeps
 * accounts, bindings, passwords, orders and counters in memory. Every reply is HTTP 200 with a JSON
 * object {"code":..,"msg":..,...}. MyCard orders and agreements get small HTML pages served here.
 * Run: java ... com.misaza.stub.server.GameServer <port>
 */
package com.misaza.stub.server;

import com.misaza.global.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {

    /** Settings: control flags and help info sent by init (change before or while running). */
    public final Map<String, Integer> control = new LinkedHashMap<>();
    public final Map<String, String> helpInfo = new LinkedHashMap<>();
    public String wechatAppId = "", wechatAppSecret = "";
    /** Tourist accounts one device may create; the next qklgn gets code 1. */
    public int touristLimit = 3;
    /** The store's public key sent as "_p_" with gp/hw orders. */
    public String publicKey = "";

    private final Map<String, String> games = new HashMap<>();
    private final JSONArray payTypes = new JSONArray();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Account> bySuid = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byCred = new HashMap<>();
    private final Map<String, Integer> touristsPerDevice = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final List<String> agreements = new ArrayList<>();
    private int nextSuid = 100001;
    private int nextOrder = 1;
    private HttpServer server;

    private static class Account {
        String game, suid, uid, token, password;
        int type;
        final Map<Integer, String[]> binds = new HashMap<>(); // userType -> {cToken, nick name}
    }

    private static class Order {
        String num, path, goodsId, goodsName, currency, account;
        double amount;
        boolean paid, failed;
    }

    public GameServer() {
        for (String k : new String[]{"qk_login", "fb_login", "google_login", "twitter_login"})
            control.put(k, 1);
        control.put("wechat_login", 0);
        helpInfo.put("tel", "");
        helpInfo.put("email", "");
        helpInfo.put("userAgrUrl", "");
        helpInfo.put("privacyAgrUrl", "");
        helpInfo.put("ruleAgrUrl", "");
        helpInfo.put("facebook", "");
    }

    public GameServer addGame(String gameId, String productKey) {
        games.put(gameId, productKey);
        return this;
    }

    /** A pay channel offered for goodsId; payId as PayChannel numbers them (2 Google, 11 HMS, 3..10 MyCard). */
    public GameServer addPayType(String goodsId, int payId, String propName, double price, String currency, boolean showOnWifi) {
        JSONObject o = new JSONObject();
        try {
            o.put("payId", payId).put("propId", payTypes.length() + 1).put("propName", propName).put("goodsId", goodsId)
                    .put("price", price).put("currency", currency).put("showOnWifi", showOnWifi ? 1 : 0);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        payTypes.put(o);
        return this;
    }

    public synchronized GameServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** How many times the count endpoint got this key. */
    public synchronized int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    /** Whether a placed order was paid (notified, or its MyCard page completed). */
    public synchronized boolean paid(String orderNum) {
        Order o = orders.get(orderNum);
        return o != null && o.paid;
    }

    /** Device ids that registered, and those that accepted the agreement, in arrival order. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<String> agreements() {
        return new ArrayList<>(agreements);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("mycard/")) {
                send(ex, "text/html", page(path.substring(7), query.get("order")));
                return;
            }
            if (path.startsWith("agreement/")) {
                send(ex, "text/html", html("Agreement: " + path.substring(10), "The " + path.substring(10) + " agreement of the demo game."));
                return;
            }
            String p = query.get("p");
            if (p == null) p = parseQuery(body).get("p");
            JSONObject reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            send(ex, "application/json", reply.toString());
        } catch (Exception e) {
            send(ex, "application/json", "{\"code\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Undoes JsonSigner.encodeParams: the char swaps (each its own inverse), URL-safe Base64, JSON. */
    static JSONObject decode(String p) throws Exception {
        char[] cs = p.trim().toCharArray();
        if (cs.length > 51) {
            int[] pos = {1, 33, 10, 42, 18, 50, 19, 51};
            for (int i = pos.length - 1; i > 0; i -= 2) {
                char v = cs[pos[i - 1]]; cs[pos[i - 1]] = cs[pos[i]]; cs[pos[i]] = v;
            }
        }
        return new JSONObject(new String(Base64.getUrlDecoder().decode(new String(cs)), StandardCharsets.UTF_8));
    }

    /**
     * Checks the sign over the decoded values. JSON writes a whole double (1.0) as 1, so for each
     * whole number the signer may have seen either "1" or "1.0": every combination is tried.
     */
    private static boolean signOk(String key, Map<String, Object> params, String sign) {
        List<String> whole = new ArrayList<>();
        for (Map.Entry<String, Object> e : params.entrySet())
            if (e.getValue() instanceof Number && ((Number) e.getValue()).doubleValue() == Math.rint(((Number) e.getValue()).doubleValue()))
                whole.add(e.getKey());
        int n = Math.min(whole.size(), 8);
        for (int mask = 0; mask < (1 << n); mask++) {
            Map<String, Object> m = new HashMap<>(params);
            for (int i = 0; i < n; i++) {
                Number v = (Number) params.get(whole.get(i));
                m.put(whole.get(i), (mask & (1 << i)) != 0 ? (Object) v.doubleValue() : (Object) v.longValue());
            }
            if (sign.equals(SignUtil.signParams(key, m))) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- API

    private JSONObject answer(String path, String encoded) throws Exception {
        if (encoded == null) return reply(-1, "missing parameter p");
        JSONObject json;
        try {
            json = decode(encoded);
        } catch (Exception e) {
            return reply(-1, "bad parameter p");
        }
        Map<String, Object> params = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!json.isNull(k)) params.put(k, json.get(k));
        }
        String game = str(params, "gameId");
        String key = games.get(game);
        Object sign = params.remove("sign");
        if (key == null || sign == null || !signOk(key, params, sign.toString())) return reply(-1, "bad sign");
        String device = str(params, "deviceId");
        Account me = byToken.get(game + "|" + str(params, "accessToken"));
        int userType = params.get("userType") instanceof Number ? ((Number) params.get("userType")).intValue() : -1;
        String cToken = str(params, "cToken");
        String cred = game + "|" + userType + "|" + cToken;

        switch (path) {
            case "v1/sys/count.lg": {
                String k = str(params, "key");
                if (k.isEmpty()) return reply(-1, "missing key");
                counts.merge(k, 1, Integer::sum);
                return reply(0, "ok");
            }
            case "v1/sys/init.lg": {
                JSONObject wechat = new JSONObject().put("appId", wechatAppId).put("appSecret", wechatAppSecret);
                return reply(0, "ok").put("control", new JSONObject(control)).put("helpInfo", new JSONObject(helpInfo))
                        .put("thirdLoginConfig", new JSONObject().put("wechat", wechat));
            }
            case "v1/sys/confirmAgreement.lg":
                agreements.add(device);
                return reply(0, "ok");
            case "v1/sys/device.lg":
                devices.add(device);
                return reply(0, "ok");
            case "v1/login/qklgn.lg": {
                Account a = bySuid.get(game + "|" + str(params, "suid"));
                if (a != null) return profile(a, a.type, 0);
                int made = touristsPerDevice.getOrDefault(game + "|" + device, 0);
                if (made >= touristLimit)
                    return reply(1, "This device already has " + made + " guest accounts. Please sign in with a linked account.");
                touristsPerDevice.put(game + "|" + device, made + 1);
                return profile(newAccount(game, 0), 0, 1);
            }
            case "v1/login/checkreg.lg":
                if (userType < 0 || cToken.isEmpty()) return reply(-1, "missing userType or cToken");
                return reply(0, "ok").put("status", byCred.containsKey(cred) ? 1 : 0);
            case "v1/login/lgn.lg": {
                if (userType <= 0 || cToken.isEmpty()) return reply(-1, "missing userType or cToken");
                Account a = byCred.get(cred);
                if (a != null) return profile(a, userType, 0);
                a = newAccount(game, userType);
                bindTo(a, userType, cToken);
                return profile(a, userType, 1);
            }
            case "v1/login/unameLgn.lg": {
                Account a = bySuid.get(game + "|" + str(params, "suid"));
                if (a == null || a.password == null || !a.password.equals(str(params, "password")))
                    return reply(2, "wrong account or password");
                return profile(a, a.type, 0);
            }
            case "v1/user/setPwd.lg": {
                if (me == null) return reply(-1, "need login");
                String pwd = str(params, "password");
                if (pwd.isEmpty()) return reply(2, "empty password");
                me.password = pwd;
                return profile(me, me.type, 0);
            }
            case "v1/user/bind.lg": {
                if (me == null) return reply(-1, "need login");
                if (userType <= 0 || cToken.isEmpty()) return reply(-1, "missing userType or cToken");
                Account other = byCred.get(cred);
                if (other == me) return profile(me, userType, 0);
                if (other != null) return reply(2, "This " + typeName(userType) + " account is linked to another game account");
                if (me.binds.containsKey(userType)) return reply(3, "A " + typeName(userType) + " account is already linked");
                bindTo(me, userType, cToken);
                return profile(me, userType, 0);
            }
            case "v1/user/bindGuest.lg": {
                if (me == null) return reply(-1, "need login");
                Account guest = bySuid.get(game + "|" + str(params, "suid"));
                if (guest == null || guest.type != 0) return reply(2, "no such guest account");
                if (guest != me) {
                    for (Map.Entry<Integer, String[]> b : guest.binds.entrySet()) {
                        me.binds.putIfAbsent(b.getKey(), b.getValue());
                        byCred.put(game + "|" + b.getKey() + "|" + b.getValue()[0], me);
                    }
                    byToken.remove(game + "|" + guest.token);
                    bySuid.put(game + "|" + guest.suid, me);
                }
                return profile(me, me.type, 0);
            }
            case "v1/user/bindstatus.lg": {
                if (me == null) return reply(-1, "need login");
                JSONObject r = reply(0, "ok").put("uid", me.uid).put("suid", me.suid);
                String[][] names = {{"1", "fb"}, {"2", "google"}, {"4", "weChat"}, {"5", "twitter"}};
                for (String[] n : names) {
                    String[] b = me.binds.get(Integer.parseInt(n[0]));
                    r.put(n[1] + "Bind", b != null ? 1 : 0).put(n[1] + "NickName", b != null ? b[1] : "");
                }
                return r;
            }
            case "v1/paytype/payTypeList.lg": {
                String goods = str(params, "propId");
                JSONArray list = new JSONArray();
                for (int i = 0; i < payTypes.length(); i++)
                    if (goods.equals(payTypes.getJSONObject(i).optString("goodsId"))) list.put(payTypes.getJSONObject(i));
                return reply(0, list.length() > 0 ? "ok" : "no pay type for " + goods).put("paytypeList", list);
            }
            case "v1/pay/gp/placeOrder.lg":
            case "v1/pay/hw/placeOrder.lg":
            case "v1/pay/mycard/placeOrder.lg": {
                if (me == null) return reply(-1, "need login");
                String channel = path.split("/")[2];
                JSONObject item = findGoods(str(params, "goodsId"), channel, params.get("type"));
                if (item == null) return reply(2, "no " + channel + " pay type for goods " + str(params, "goodsId"));
                Order o = new Order();
                o.num = "HG" + System.currentTimeMillis() % 100000000L + String.format("%04d", nextOrder++);
                o.path = channel;
                o.goodsId = item.getString("goodsId");
                o.goodsName = item.optString("propName");
                o.amount = item.optDouble("price", 0);
                o.currency = item.optString("currency");
                o.account = me.suid;
                orders.put(o.num, o);
                JSONObject r = reply(0, "ok").put("hgOrderNum", o.num).put("goodsId", o.goodsId)
                        .put("goodsName", o.goodsName).put("amount", o.amount).put("currency", o.currency);
                if (!channel.equals("mycard")) return r.put("_p_", publicKey);
                String q = "?order=" + o.num;
                return r.put("orderUrl", baseUrl() + "mycard/page" + q).put("callbackUrl", baseUrl() + "mycard/done" + q)
                        .put("failedCallbackUrl", baseUrl() + "mycard/failed" + q);
            }
            case "v1/pay/gp/notifyOrder.lg":
            case "v1/pay/hw/notifyOrder.lg": {
                Order o = orders.get(str(params, "hgOrderNum"));
                if (o == null || !o.path.equals(path.split("/")[2])) return reply(2, "unknown order");
                if (o.paid) return reply(3, "order already notified");
                if (o.failed) return reply(4, "order failed");
                o.paid = true;
                return reply(0, "ok").put("hgOrderNum", o.num);
            }
            default:
                return reply(404, "unknown path " + path);
        }
    }

    private JSONObject findGoods(String goodsId, String channel, Object subType) throws Exception {
        JSONObject any = null;
        for (int i = 0; i < payTypes.length(); i++) {
            JSONObject t = payTypes.getJSONObject(i);
            if (!goodsId.equals(t.optString("goodsId"))) continue;
            int id = t.optInt("payId");
            boolean fits = channel.equals("gp") ? id == 2 : channel.equals("hw") ? id == 11 : id >= 3 && id <= 10;
            if (fits && (subType == null || !channel.equals("mycard") || String.valueOf(id).equals(subType.toString()))) return t;
            if (fits && any == null) any = t;
        }
        return any;
    }

    private Account newAccount(String game, int type) {
        Account a = new Account();
        a.game = game;
        a.type = type;
        a.suid = String.valueOf(nextSuid++);
        a.uid = "u" + a.suid;
        a.token = UUID.randomUUID().toString().replace("-", "");
        bySuid.put(game + "|" + a.suid, a);
        byToken.put(game + "|" + a.token, a);
        return a;
    }

    private void bindTo(Account a, int type, String cToken) {
        String shortToken = cToken.length() > 6 ? cToken.substring(cToken.length() - 6) : cToken;
        a.binds.put(type, new String[]{cToken, typeName(type) + "_" + shortToken});
        byCred.put(a.game + "|" + type + "|" + cToken, a);
    }

    private static String typeName(int type) {
        switch (type) {
            case 0: return "guest";
            case 1: return "facebook";
            case 2: return "google";
            case 4: return "wechat";
            case 5: return "twitter";
            default: return "type" + type;
        }
    }

    private static JSONObject profile(Account a, int userType, int status) throws Exception {
        return reply(0, "ok").put("suid", a.suid).put("uid", a.uid).put("accessToken", a.token).put("status", status)
                .put("userType", userType).put("pwdStatus", a.password != null ? 1 : 0);
    }

    private static JSONObject reply(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String str(Map<String, Object> params, String key) {
        Object v = params.get(key);
        return v == null ? "" : v.toString();
    }

    /** The MyCard pages: the order page links to its done and failed callbacks, which settle the order. */
    private synchronized String page(String which, String num) {
        Order o = num == null ? null : orders.get(num);
        if (o == null || !o.path.equals("mycard")) return html("Unknown order", "No MyCard order " + num + ".");
        String q = "?order=" + o.num;
        switch (which) {
            case "page":
                return html("MyCard payment", "Order " + o.num + ": " + o.goodsName + ", " + o.amount + " " + o.currency
                        + (o.paid ? " (paid)" : o.failed ? " (failed)" : "")
                        + "<p><a id=\"pay\" href=\"/mycard/done" + q + "\">Pay</a> <a id=\"cancel\" href=\"/mycard/failed" + q + "\">Cancel</a>");
            case "done":
                if (!o.failed) o.paid = true;
                return html("Payment " + (o.paid ? "complete" : "failed"), "Order " + o.num);
            case "failed":
                if (!o.paid) o.failed = true;
                return html("Payment " + (o.paid ? "complete" : "failed"), "Order " + o.num);
            default:
                return html("Not found", which);
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** The demo game the example and main use, started on the given port (0: a free one). */
    public static GameServer demo(int port) throws IOException {
        GameServer s = new GameServer().addGame("demo", "demo-product-key");
        s.publicKey = "demo-store-public-key";
        s.helpInfo.put("tel", "+1-555-0100");
        s.helpInfo.put("email", "support@example.com");
        s.addPayType("gems_60", 2, "60 Gems", 0.99, "USD", true)
                .addPayType("gems_60", 11, "60 Gems", 0.99, "USD", true)
                .addPayType("gems_60", 9, "60 Gems", 30, "TWD", true);
        s.start(port);
        for (String k : new String[]{"user", "privacy", "rule"})
            s.helpInfo.put(k + "AgrUrl", s.baseUrl() + "agreement/" + k);
        return s;
    }

    /** Starts the stand-in on args[0] (default 8080) with a demo game and settings, and keeps running. */
    public static void main(String[] args) throws Exception {
        GameServer s = demo(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GameServer stand-in at " + s.baseUrl());
        System.out.println("game: demo, product key: demo-product-key, tourist limit: " + s.touristLimit);
        System.out.println("control: " + s.control + ", helpInfo: " + s.helpInfo);
        System.out.println("pay types: " + s.payTypes);
    }
}
