/*
 * Answers device activation and push-token binding from in-memory maps that tests read back. An
 * "open" report counts only for a uuid that an earlier "activate" registered, and a bind keeps one
 * token per auth token.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Device activation (yellowpage_v3/dialer_matrix) and the push token of each signed-in user
 * (statistic/upload_token_v2), answered from this server's own state.
 */
public class AccountRoutes {
    /** uuid -> number of "open" reports after its activation. */
    private static final Map<String, Integer> sDevices = new ConcurrentHashMap<>();
    /** auth token -> "PLATFORM:push token". */
    private static final Map<String, String> sPushTokens = new ConcurrentHashMap<>();
    private static final AtomicInteger sActivationCalls = new AtomicInteger();

    static void register(StubServer s) {
        s.route("/yellowpage_v3/dialer_matrix", AccountRoutes::activation);
        s.route("/statistic/upload_token_v2", AccountRoutes::uploadToken);
    }

    public static boolean isActivated(String uuid) {
        return sDevices.containsKey(uuid);
    }

    public static int opens(String uuid) {
        Integer opens = sDevices.get(uuid);
        return opens == null ? 0 : opens;
    }

    public static int activationCalls() {
        return sActivationCalls.get();
    }

    public static String pushToken(String authToken) {
        return sPushTokens.get(authToken);
    }

    /** act=open, at=activate (first run) or open; the device is known by uuid. */
    private static void activation(HttpExchange exchange) throws IOException {
        sActivationCalls.incrementAndGet();
        Map<String, String> q = StubServer.query(exchange);
        String uuid = q.get("uuid");
        String at = q.get("at");
        if (uuid == null || uuid.isEmpty() || !"open".equals(q.get("act")) || q.get("an") == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4000,\"err_msg\":\"bad request\"}");
            return;
        }
        String res;
        if ("activate".equals(at)) {
            sDevices.putIfAbsent(uuid, 0);
            res = "suc";
        } else if ("open".equals(at) && sDevices.containsKey(uuid)) {
            // merge adds 1 to the stored count, so activate followed by two opens makes
            // opens(uuid) return 2.
            sDevices.merge(uuid, 1, Integer::sum);
            res = "suc";
        } else {
            res = "fail";
        }
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":{\"update_res\":\"" + res + "\"}}");
    }

    /** POST ?type=bind|unbind&auth_token=..., body {platform, thirdparty_token, access_id}, maybe gzip. */
    private static void uploadToken(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String authToken = q.get("auth_token");
        JsonObject body;
        try {
            body = JsonParser.parseString(requestText(exchange)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            StubServer.sendJson(exchange, 200, "{\"error_code\":4000,\"msg\":\"bad body\"}");
            return;
        }
        String platform = text(body.get("platform"));
        String token = text(body.get("thirdparty_token"));
        int code;
        if (!"POST".equals(exchange.getRequestMethod()) || platform.isEmpty() || token.isEmpty()) {
            code = 4000;
        } else if (authToken == null || authToken.isEmpty() || "null".equals(authToken)) {
            code = 4001;
        } else if ("bind".equals(q.get("type"))) {
            sPushTokens.put(authToken, platform + ":" + token);
            code = 2000;
        } else if ("unbind".equals(q.get("type"))) {
            // The two-argument remove drops the entry only when the stored "PLATFORM:token"
            // matches exactly; otherwise the answer is 4004.
            code = sPushTokens.remove(authToken, platform + ":" + token) ? 2000 : 4004;
        } else {
            code = 4000;
        }
        StubServer.sendJson(exchange, 200, "{\"error_code\":" + code + "}");
    }

    private static String text(JsonElement element) {
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    private static String requestText(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            input.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
