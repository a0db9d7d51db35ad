package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock-screen feed's and red-packet ads' backend: the ad control server (which platforms serve
 * a slot, in order), the own ad server's ad and its page, the SSP reports, the remote switch list
 * and the server time. Data from data/feeds.json; tests may change the control answers, the ad and
 * the switches.
 */
public class FeedsRoutes {
    private static JsonObject sData;
    private static final Map<String, JsonElement> sControl = new ConcurrentHashMap<>();
    private static final List<String> sSspHits = new CopyOnWriteArrayList<>();
    private static volatile JsonObject sDavinci;
    private static volatile JsonObject sSwitches;

    static void register(StubServer s) throws IOException {
        sData = JsonParser.parseString(s.data("feeds.json")).getAsJsonObject();
        reset();
        s.route("/ad/control", e -> {
            JsonElement control = sControl.get(String.valueOf(StubServer.query(e).get("tu")));
            StubServer.sendJson(e, 200, "{\"result_code\":2000,\"result\":"
                    + (control == null ? "{\"expid\":0,\"data_id\":[]}" : control.toString()) + "}");
        });
        s.route("/ad/davinci", e -> {
            JsonObject ad = sDavinci;
            String tu = StubServer.query(e).get("tu");
            if (ad != null) {
                ad = ad.deepCopy();
                ad.addProperty("material", s.url() + "/ad/material/" + tu + ".html");
            }
            StubServer.sendJson(e, 200, "{\"ads\":[" + (ad == null ? "" : ad.toString()) + "]}");
        });
        s.route("/ad/material/", e -> {
            JsonObject ad = sDavinci;
            String html = ad == null ? "" : "<html><body style=\"margin:0\"><a href=\"" + ad.get("curl").getAsString()
                    + "\"><img style=\"width:100%\" src=\"" + ad.get("image").getAsString() + "\"></a></body></html>";
            e.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StubServer.sendBytes(e, ad == null ? 404 : 200, html.getBytes(StandardCharsets.UTF_8));
        });
        s.route("/ssp/", e -> {
            sSspHits.add(e.getRequestURI().toString());
            StubServer.sendBytes(e, 204, new byte[0]);
        });
        s.route("/dialer/roi_control_list", e -> StubServer.sendJson(e, 200,
                "{\"result_code\":2000,\"result\":{\"roi_control_list_cell\":" + sSwitches + "}}"));
        s.route("/dialer/server_time", e -> StubServer.sendJson(e, 200,
                "{\"result_code\":2000,\"result\":" + System.currentTimeMillis() + "}"));
    }

    /** Back to data/feeds.json, with no SSP reports. */
    public static void reset() {
        sControl.clear();
        for (Map.Entry<String, JsonElement> e : sData.getAsJsonObject("control").entrySet()) {
            sControl.put(e.getKey(), e.getValue());
        }
        sDavinci = sData.getAsJsonObject("davinci").deepCopy();
        sSwitches = sData.getAsJsonObject("switches").deepCopy();
        sSspHits.clear();
    }

    /** The control server's answer for the slot: {"expid":..,"data_id":[{"ad_platform_id":..}, ...]}. */
    public static void setControl(int tu, String json) {
        sControl.put(String.valueOf(tu), JsonParser.parseString(json));
    }

    /** The own ad server's ad ("w", "h" its size); null: no ad. */
    public static void setDavinciAd(String json) {
        sDavinci = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    public static void setSwitch(String name, int value) {
        sSwitches.addProperty(name, value);
    }

    /** The SSP reports (path and query) so far. */
    public static List<String> sspHits() {
        return sSspHits;
    }
}
