package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud dual-SIM lookup: per phone model ("manufacturer/model", lower case) the dual-SIM info
 * users confirmed (data/telephony.json), "<single>" for single-SIM models.
 */
public class TelephonyRoutes {
    private static JsonObject sModels;

    static void register(StubServer s) throws IOException {
        sModels = JsonParser.parseString(s.data("telephony.json")).getAsJsonObject();
        s.route("/dualsim/info", TelephonyRoutes::info);
    }

    private static void info(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String key = (query.get("manufacturer") + "/" + query.get("model")).toLowerCase(Locale.US);
        JsonObject answer = new JsonObject();
        answer.addProperty("synced", sModels.has(key));
        answer.addProperty("info", sModels.has(key) ? sModels.get(key).getAsString() : "<dual-empty>");
        StubServer.sendJson(exchange, 200, answer.toString());
    }
}
