// Stand-in for the operate servers' floating-ball and page endpoints (issue 11), answered for
// OperateServer: game-reddot.html (whether the user has something new for the ball's red dot)
// and game-geturl.html (the title and address of a page by its type, from pages.json).
package stubserver.operate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FabApi {
    /** Whether a uid has something new; a user not listed has (the welcome message). */
    public static final Map<String, Boolean> NEWS = new ConcurrentHashMap<>();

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
