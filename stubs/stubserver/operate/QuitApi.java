// Stand-in, beside OperateServer (QuitApi.register adds its paths to that server), for the crash
// report endpoint (openapiv2/report-index.html: keeps each raw body it gets in CRASHES, answers
// 200) and the key activation check (openapiv2/cdk-activate.html), which always refuses.
package stubserver.operate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QuitApi {
    /** Crash records received, in order. */
    public static final List<String> CRASHES = new CopyOnWriteArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/openapiv2/report-index.html", QuitApi::report);
        server.createContext("/openapiv2/cdk-activate.html", QuitApi::activate);
    }

    private static void report(HttpExchange ex) throws IOException {
        CRASHES.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reply(ex, "ok");
    }

    private static void activate(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        reply(ex, "{\"code\":403,\"message\":\"This game is not activated.\"}");
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
