/*
 * Serves the discovery endpoints from data/discovery.json, which is loaded once in register.
 * Config, experiments, badges, sign-ins and monitor hits live in static maps that tests change or
 * read. Each JSON answer is either wrapped as result_code 2000 with a result or is a bare error
 * code.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tab host's backend: sign-in of the stand-in account and its profile, the remote config and
 * experiments, the feeds' config sets, tab badges, news, wallet banners with their monitor URLs,
 * and the web pages these name. The lists come from data/discovery.json; config, experiments and
 * badges can be changed by tests.
 */
public class DiscoveryRoutes {
    private static final Map<String, String> sConfig = new ConcurrentHashMap<>();
    private static final Map<String, String> sExperiments = new ConcurrentHashMap<>();
    private static final Map<String, JsonElement> sBadges = new ConcurrentHashMap<>();
    /** auth token -> user id; phone -> user id. */
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> sUsers = new ConcurrentHashMap<>();
    private static final List<String> sMonitorHits = new CopyOnWriteArrayList<>();

    static void register(StubServer s) throws IOException {
        JsonObject data = JsonParser.parseString(s.data("discovery.json")).getAsJsonObject();
        reset(data);
        s.route("/auth/login", DiscoveryRoutes::login);
        s.route("/andes/profile", exchange -> profile(s, exchange));
        s.route("/dialer/config", exchange -> ok(exchange, toJson(sConfig)));
        s.route("/dialer/experiment", exchange -> {
            String group = sExperiments.get(String.valueOf(StubServer.query(exchange).get("key")));
            ok(exchange, group == null ? "null" : "\"" + group + "\"");
        });
        s.route("/dialer/config_cache/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The set name is the last path segment, so /dialer/config_cache/x looks up
            // config_cache.x and gives 4004 when it is absent.
            JsonElement set = data.getAsJsonObject("config_cache").get(path.substring(path.lastIndexOf('/') + 1));
            StubServer.sendJson(exchange, 200, set == null ? "{\"result_code\":4004}" : "{\"result_code\":2000,\"result\":" + set + "}");
        });
        s.route("/dialer/badge", exchange -> {
            JsonElement badge = sBadges.get(String.valueOf(StubServer.query(exchange).get("key")));
            ok(exchange, badge == null ? "null" : badge.toString());
        });
        s.route("/dialer/news", exchange -> {
            JsonArray news = data.getAsJsonArray("news");
            JsonArray page = new JsonArray();
            int count = Integer.parseInt(StubServer.query(exchange).getOrDefault("count", "10"));
            for (int i = 0; i < Math.min(count, news.size()); i++) {
                page.add(news.get(i));
            }
            ok(exchange, page.toString());
        });
        s.route("/dialer/wallet/banners", exchange -> ok(exchange, data.get("banners").toString()));
        s.route("/monitor/", exchange -> {
            sMonitorHits.add(exchange.getRequestURI().toString());
            StubServer.sendBytes(exchange, 204, new byte[0]);
        });
        for (String page : new String[]{"/news/", "/living/", "/fortunewheel/", "/ad/gondar/"}) {
            s.route(page, exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                StubServer.sendBytes(exchange, 200, ("<html><body><h1>" + exchange.getRequestURI().getPath()
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    private static void reset(JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet()) {
            sConfig.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("experiments").entrySet()) {
            sExperiments.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("badges").entrySet()) {
            sBadges.put(e.getKey(), e.getValue());
        }
    }

    public static void setConfig(String key, String value) {
        sConfig.put(key, value);
    }

    public static void setExperiment(String key, String group) {
        sExperiments.put(key, group);
    }

    /** The user signed in with the auth token, or null. */
    public static String userOf(String token) {
        return token == null ? null : sTokens.get(token);
    }

    /** The monitor URLs (path and query) reported so far. */
    public static List<String> monitorHits() {
        return sMonitorHits;
    }

    /** POST phone=...: the account of that phone (made on first sign-in) with a new token. */
    private static void login(HttpExchange exchange) throws IOException {
        String phone = formValue(StubServer.body(exchange), "phone");
        if (!"POST".equals(exchange.getRequestMethod()) || phone == null || phone.isEmpty()) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4000}");
            return;
        }
        // Ids count up from 1001 by map size, so the first phone becomes u1001 and the second
        // u1002. A phone seen again keeps its id but gets another token, and its older tokens stay
        // valid.
        String userId = sUsers.computeIfAbsent(phone, p -> "u" + (sUsers.size() + 1001));
        String token = "tk-" + UUID.randomUUID();
        sTokens.put(token, userId);
        ok(exchange, "{\"token\":\"" + token + "\",\"user_id\":\"" + userId + "\",\"phone\":\"" + phone + "\"}");
    }

    private static void profile(StubServer s, HttpExchange exchange) throws IOException {
        String userId = sTokens.get(String.valueOf(StubServer.query(exchange).get("_token")));
        if (userId == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        ok(exchange, "{\"user_id\":\"" + userId + "\",\"nickname\":\"睡眠达人" + userId.substring(1)
                + "\",\"avatar\":\"" + s.url() + "/media/avatar_" + userId + ".png\"}");
    }

    private static void ok(HttpExchange exchange, String result) throws IOException {
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":" + result + "}");
    }

    private static String toJson(Map<String, String> map) {
        JsonObject json = new JsonObject();
        map.forEach(json::addProperty);
        return json.toString();
    }

    private static String formValue(String body, String key) {
        Map<String, String> values = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values.get(key);
    }
}
