package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the hosts ending in ".example"): one small HTTP server on
 * 127.0.0.1 with only the endpoints the app calls, answering from its own state and from the data
 * files in stubs/data; it also serves the placeholder media (stubs/media) that its answers name.
 * The app reaches it through the "server.url" setting (ServerUrl).
 */
public class StubServer {
    private final HttpServer mServer;
    private final File mStubsDir;

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        mStubsDir = findStubsDir();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        MusicRoutes.register(this);
        // routes
        FeedsRoutes.register(this);
        WithdrawRoutes.register(this);
        NearbyRoutes.register(this);
        HometownRoutes.register(this);
        SkinRoutes.register(this);
        SettingsRoutes.register(this);
        TelephonyRoutes.register(this);
        DiscoveryRoutes.register(this);
        AccountRoutes.register(this);
        mServer.start();
    }

    private static File findStubsDir() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/data").isDirectory()) {
                return new File(dir, "stubs");
            }
        }
        throw new IllegalStateException("stubs/ not found");
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void route(String path, HttpHandler handler) {
        mServer.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                sendJson(exchange, 500, "{\"error\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    /** The text of a data file, with "{server}" replaced by this server's URL. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mStubsDir, "data/" + name).toPath()), StandardCharsets.UTF_8)
                .replace("{server}", url());
    }

    public File media(String name) {
        return new File(mStubsDir, "media/" + name);
    }

    public static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendBytes(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the server alone: java stub.server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
