package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Skin packs and share links: /skin/<pack>.apk serves the skin packs in media/skin (APKs built with
 * aapt from data/skin/<name>: aapt package -M AndroidManifest.xml -S res -I framework-res.apk -F x.apk),
 * /dialer/short_url gives each long share URL one short URL, /s/<code> redirects to the long one.
 */
public class SkinRoutes {
    /** code -> long URL; long URL -> code. */
    private static final Map<String, String> sLongUrls = new ConcurrentHashMap<>();
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    private static final AtomicInteger sShortUrlCalls = new AtomicInteger();
    private static final AtomicInteger sSkinDownloads = new AtomicInteger();

    static void register(StubServer s) {
        s.route("/dialer/short_url", exchange -> shortUrl(s, exchange));
        s.route("/s/", exchange -> {
            String code = exchange.getRequestURI().getPath().substring(3);
            String longUrl = sLongUrls.get(code);
            if (longUrl == null) {
                StubServer.sendJson(exchange, 404, "{}");
                return;
            }
            exchange.getResponseHeaders().set("Location", longUrl);
            StubServer.sendBytes(exchange, 302, new byte[0]);
        });
        s.route("/skin/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            File pack = s.media("skin/" + name);
            if (!pack.isFile()) {
                StubServer.sendJson(exchange, 404, "{}");
                return;
            }
            sSkinDownloads.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            StubServer.sendBytes(exchange, 200, Files.readAllBytes(pack.toPath()));
        });
    }

    private static void shortUrl(StubServer s, HttpExchange exchange) throws IOException {
        sShortUrlCalls.incrementAndGet();
        JsonObject body;
        try {
            body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        if (!body.has("long_url") || body.get("long_url").getAsString().isEmpty()) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4000}");
            return;
        }
        String longUrl = body.get("long_url").getAsString();
        String code = sCodes.computeIfAbsent(longUrl, u -> Integer.toString(sCodes.size() + 1000, 36));
        sLongUrls.put(code, longUrl);
        JsonObject result = new JsonObject();
        result.addProperty("short_url", s.url() + "/s/" + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", 2000);
        answer.add("result", result);
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    /** How often /dialer/short_url was asked. */
    public static int shortUrlCalls() {
        return sShortUrlCalls.get();
    }

    /** The long URL a short one stands for; null when unknown. */
    public static String longUrlOf(String shortUrl) {
        return sLongUrls.get(shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
    }

    public static int skinDownloads() {
        return sSkinDownloads.get();
    }
}
