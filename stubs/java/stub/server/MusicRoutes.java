package stub.server;

import java.io.File;
import java.nio.file.Files;

/** The sleep-music list and the media files its URLs name. */
class MusicRoutes {
    static void register(StubServer server) {
        server.route("/yellowpage_v3/matrix_general/matrix_deep_sleep_resources", exchange ->
                StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":" + server.data("music.json") + "}"));
        // /media/<name>.<ext>: the placeholder of that kind (png, mp3, mp4, ...).
        server.route("/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = server.media("placeholder" + path.substring(path.lastIndexOf('.')));
            if (!file.isFile()) {
                StubServer.sendBytes(exchange, 404, new byte[0]);
                return;
            }
            StubServer.sendBytes(exchange, 200, Files.readAllBytes(file.toPath()));
        });
    }
}
