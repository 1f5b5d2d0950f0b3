// Stand-in for the operate servers' floating-ball and page endpoints, answered for
// OperateServer: game-reddot.html (whether the user has something new for the ball's red dot)
// and game-geturl.html (the title and address of a page by its type, from pages.json; an address
// that is only a path is on this server). Its H5 pages (FabApi.register): the user center
// (/user-center/index.html: posting open=NAME opens /pages/NAME.html in the SDK through
// basicNativeApi.openHtmlPage, close=1 closes it), customer service (/ics/index.html: posting a question asks the
// bridge who is asking, basicNativeApi.user) and /pages/NAME.html (posting go=LINK follows the link).
package stubserver.operate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FabApi {
    /** Whether a uid has something new; a user not listed has (the welcome message). */
    public static final Map<String, Boolean> NEWS = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        for (String p : new String[]{"/user-center/", "/ics/", "/pages/"}) {
            server.createContext(p, FabApi::page);
        }
    }

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String value = URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8);
        String body;
        if (!"POST".equals(ex.getRequestMethod())) {
            String field = path.startsWith("/ics/") ? "question" : path.startsWith("/pages/") ? "go" : "open";
            body = "<form method=post>" + path + " <input name=" + field + "> <button type=submit>OK</button></form>";
        } else if (form.startsWith("close=")) {
            body = "<script>window.basicNativeApi.dismiss()</script>";
        } else if (path.startsWith("/user-center/")) {
            body = "<script>window.basicNativeApi.openHtmlPage('{\"title\":\"" + value + "\",\"url\":\""
                    + System.getProperty("operate.server") + "/pages/" + value + ".html\"}')</script>";
        } else if (path.startsWith("/ics/")) {
            body = "<script>window.basicNativeApi.user()</script>We got your question: " + value;
        } else {
            body = "<script>location.href='" + value + "'</script>";
        }
        byte[] b = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The answer for path, or null when the path is not one of these. */
    public static JsonObject answer(Path data, String path, Map<String, String> form) throws IOException {
        switch (path) {
            case "/openapiv2/game-reddot.html":
                String uid = form.get("uid");
                if (uid == null || uid.isEmpty()) {
                    return reply(400, "uid missing", null);
                }
                return reply(200, "ok", new JsonPrimitive(NEWS.getOrDefault(uid, true)));
            case "/openapiv2/game-geturl.html":
                if (form.getOrDefault("state", "").isEmpty()) {
                    return reply(606, "not signed in", null);
                }
                JsonObject pages = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("pages.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String type = form.getOrDefault("type", "");
                if (pages.has(type) && pages.getAsJsonObject(type).get("url").getAsString().startsWith("/")) {
                    pages.getAsJsonObject(type).addProperty("url", System.getProperty("operate.server")
                            + pages.getAsJsonObject(type).get("url").getAsString());
                }
                return pages.has(type) ? reply(200, "ok", pages.get(type))
                        : reply(404, "no page of type " + type, null);
            default:
                return null;
        }
    }

    private static JsonObject reply(int code, String message, com.google.gson.JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }
}
