package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings pages' backend: each signed-in user's muted message ids, the news push switch, and
 * the app packages of the update list (data/settings_update.json names them).
 */
public class SettingsRoutes {
    /** auth token -> muted ids; auth token -> news push closed. */
    private static final Map<String, Set<String>> sBanned = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> sPushClosed = new ConcurrentHashMap<>();
    private static final int PACKAGE_SIZE = 256 * 1024;

    static void register(StubServer s) {
        s.route("/dialer/message/banned_ids", SettingsRoutes::bannedIds);
        s.route("/dialer/message/banned", SettingsRoutes::banned);
        s.route("/news/push_status", SettingsRoutes::pushStatus);
        s.route("/download/update/", exchange -> {
            if (!s.data("settings_update.json").contains(exchange.getRequestURI().getPath() + "\"")) {
                StubServer.sendBytes(exchange, 404, new byte[0]);
                return;
            }
            // The body is 256 KiB of zero bytes with only the two ZIP signature bytes "PK" set at
            // the start. It is not a readable ZIP archive, while a real APK is a complete, signed
            // ZIP that Android's package installer checks before installing.
            byte[] apk = new byte[PACKAGE_SIZE];
            apk[0] = 'P';
            apk[1] = 'K';
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            StubServer.sendBytes(exchange, 200, apk);
        });
    }

    public static Set<String> bannedIds(String token) {
        return sBanned.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
    }

    /** null when the user never set it. */
    public static Boolean isPushClosed(String token) {
        return sPushClosed.get(token);
    }

    public static void reset() {
        sBanned.clear();
        sPushClosed.clear();
    }

    private static String token(HttpExchange exchange) {
        String token = StubServer.query(exchange).get("_token");
        return token == null || token.isEmpty() || "null".equals(token) ? null : token;
    }

    private static void bannedIds(HttpExchange exchange) throws IOException {
        String token = token(exchange);
        if (token == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String id : new ArrayList<>(bannedIds(token))) {
            list.append(list.length() == 0 ? "\"" : ",\"").append(id).append('"');
        }
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":[" + list + "]}");
    }

    /** ?_token&id&banned=1|0 */
    private static void banned(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String token = token(exchange);
        String id = q.get("id");
        if (token == null || id == null || !q.containsKey("banned")) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        if ("1".equals(q.get("banned"))) {
            bannedIds(token).add(id);
        } else {
            bannedIds(token).remove(id);
        }
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":null}");
    }

    /** ?token&is_close=1|0 */
    private static void pushStatus(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String token = q.get("token");
        if (token == null || token.isEmpty() || "null".equals(token)) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        sPushClosed.put(token, "1".equals(q.get("is_close")));
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000}");
    }
}
