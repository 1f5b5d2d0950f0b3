// Stand-in for the operate SDK's game box, upgrade and action servers, beside OperateServer
// (GameboxApi.register adds its paths to that server). Data: operate/gamebox.json.
// - openapiv2/upgrade-check.html: the game's newer version ("upgrade") when its version_code is
//   above the posted versioncode, else 201 "no new version";
// - openapiv2/check-version.html: 200 when the game box holds a newer version of the game (the same
//   "upgrade"), else 201;
// - openapiv2/enter-index.html: the server-driven action under the posted key ("actions"), 404 for
//   an unknown key;
// - gamebox/<name>.apk: a download of a made-up package (the box, the game's new version), HEAD
//   included; gamebox/latest redirects to the box's current apk, as the box's download link does.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class GameboxApi {
    /** Size of each apk this server hands out. */
    static final int APK_SIZE = 64 * 1024;

    static void register(HttpServer server) {
        for (String path : new String[]{"upgrade-check", "check-version", "enter-index"}) {
            server.createContext("/openapiv2/" + path + ".html", GameboxApi::api);
        }
        server.createContext("/gamebox/", GameboxApi::file);
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> form = OperateServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject data = OperateServer.data("gamebox.json");
        JsonObject upgrade = data.getAsJsonObject("upgrade");
        int running = Integer.parseInt(form.getOrDefault("versioncode", "0"));
        JsonObject reply;
        switch (ex.getRequestURI().getPath()) {
            case "/openapiv2/upgrade-check.html":
            case "/openapiv2/check-version.html":
                reply = upgrade.get("version_code").getAsInt() > running
                        ? OperateServer.ok(upgrade) : OperateServer.error(201, "no new version");
                break;
            default:
                String key = form.getOrDefault("key", "");
                JsonObject action = data.getAsJsonObject("actions").getAsJsonObject(key);
                if (action != null) {
                    action = action.deepCopy();
                    action.addProperty("key", key);
                }
                reply = action != null ? OperateServer.ok(action) : OperateServer.error(404, "unknown action key: " + key);
        }
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/gamebox/".length());
        if (name.equals("latest")) {
            ex.getResponseHeaders().add("Location", OperateServer.data("gamebox.json").get("box_apk").getAsString());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        if (!name.endsWith(".apk")) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        // The file's bytes follow from its name, so every download of one name is the same file.
        byte[] apk = new byte[APK_SIZE];
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (seed[i % seed.length] + i / seed.length);
        }
        send(ex, 200, apk, "application/vnd.android.package-archive");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
