// Stand-in for the operate SDK's game services, beside OperateServer (ServicesApi.register adds
// its paths to that server): cloud archive (archive/api/{list,get,save}), achievements
// (achievement/{initialize,list,grow-steps,make-steps,reach}) and rankings (ranking/{list,range,
// around,update,list-role}) take a request sealed with the game's public key (cn.m4399.operate.
// Codec) and keep what it carries in memory; archive replies are sealed and signed with the
// private key. The game's rankings and achievements are the data files rankings.json and
// achievements.json. Friends (openapiv2/friendship-{list,info,follow,unfollow}.html) and the
// complaint pages (complaint-newinformation.html, game-geturl.html; its pages.json types go to
// FabApi) take form posts.
package stubserver;

import cn.m4399.operate.Codec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ServicesApi {
    private static final KeyPair KEYS;
    /** Saves by game key and uid, then slot index. */
    private static final Map<String, TreeMap<Integer, JsonObject>> ARCHIVES = new HashMap<>();
    /** Ranking entries by ranking id, then server and role id. */
    private static final Map<String, Map<String, JsonObject>> RANKINGS = new HashMap<>();
    /** Achievement progress by role (uid, server, role), then achievement id. */
    private static final Map<String, Map<String, JsonObject>> PROGRESS = new HashMap<>();
    /** Who each uid follows, and the profile each uid last sent. */
    private static final Map<String, Set<String>> FOLLOWS = new HashMap<>();
    private static final Map<String, JsonObject> PROFILES = new HashMap<>();
    private static final int PAGE_SIZE = 20;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key the game is given (X.509, Base64). */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    public static void register(HttpServer server) {
        for (String path : new String[]{"/archive/", "/achievement/", "/ranking/", "/openapiv2/friendship-",
                "/openapiv2/complaint-newinformation.html", "/openapiv2/game-geturl.html"}) {
            server.createContext(path, ServicesApi::handle);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            synchronized (ServicesApi.class) {
                reply = path.startsWith("/openapiv2/") ? form(path, OperateServer.form(body + "&" + ex.getRequestURI().getRawQuery()))
                        : sealed(path, JsonParser.parseString(Codec.open(KEYS.getPrivate(), body)).getAsJsonObject());
            }
        } catch (GeneralSecurityException e) {
            reply = error(400, "cannot open request: " + e);
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static JsonObject sealed(String path, JsonObject q) throws GeneralSecurityException, IOException {
        String uid = str(q, "uid");
        String role = str(q, "server_id") + "|" + str(q, "role_id");
        switch (path) {
            case "/archive/api/save": {
                JsonObject save = new JsonObject();
                save.addProperty("index", q.get("index").getAsInt());
                save.addProperty("title", str(q, "title"));
                save.addProperty("updateTime", System.currentTimeMillis() / 1000);
                save.addProperty("data", str(q, "data"));
                archives(q).put(save.get("index").getAsInt(), save);
                return ok(new JsonObject());
            }
            case "/archive/api/get": {
                JsonObject save = archives(q).get(q.get("index").getAsInt());
                return save == null ? error(404, "no archive at index " + q.get("index")) : signed(save);
            }
            case "/archive/api/list": {
                JsonArray list = new JsonArray();
                for (JsonObject save : archives(q).values()) {
                    JsonObject item = save.deepCopy();
                    item.remove("data");
                    list.add(item);
                }
                return signed(obj("list", list));
            }
            case "/achievement/initialize":
                PROGRESS.computeIfAbsent(uid + "|" + role, k -> new HashMap<>());
                return ok(new JsonObject());
            case "/achievement/list":
                return ok(obj("details", achievements(PROGRESS.get(uid + "|" + role))));
            case "/achievement/grow-steps":
            case "/achievement/make-steps":
            case "/achievement/reach":
                return achieve(path, q, PROGRESS.get(uid + "|" + role));
            case "/ranking/list":
                return ok(obj("descriptors", data("rankings.json")));
            case "/ranking/update": {
                if (!hasRanking(str(q, "ranking_id"))) return error(404, "no such ranking");
                JsonObject entry = new JsonObject();
                for (String key : new String[]{"uid", "server_id", "role_id", "role_name", "role_avatar", "score"}) {
                    entry.add(key, q.get(key));
                }
                RANKINGS.computeIfAbsent(str(q, "ranking_id"), k -> new HashMap<>()).put(role, entry);
                return ok(new JsonObject());
            }
            case "/ranking/range": {
                List<JsonObject> ranked = ranked(q);
                int start = Math.max(1, q.get("start").getAsInt());
                int stop = Math.min(ranked.size(), q.get("stop").getAsInt());
                return ok(obj("items", slice(ranked, start, stop)));
            }
            case "/ranking/around": {
                List<JsonObject> ranked = ranked(q);
                for (JsonObject item : ranked) {
                    if (str(item, "role_id").equals(str(q, "role_id"))
                            && str(item, "server_id").equals(str(q, "server_id"))) {
                        int rank = item.get("rank").getAsInt();
                        return ok(obj("items", slice(ranked, Math.max(1, rank - q.get("ahead").getAsInt()),
                                Math.min(ranked.size(), rank + q.get("aback").getAsInt()))));
                    }
                }
                return error(404, "role not in ranking");
            }
            case "/ranking/list-role": {
                JsonArray roles = new JsonArray();
                for (JsonObject item : ranked(q)) {
                    if (str(item, "uid").equals(uid)) roles.add(item);
                }
                return ok(obj("roles", roles));
            }
            default:
                return error(404, "no such api: " + path);
        }
    }

    private static TreeMap<Integer, JsonObject> archives(JsonObject q) {
        return ARCHIVES.computeIfAbsent(str(q, "gamekey") + "|" + str(q, "uid"), k -> new TreeMap<>());
    }

    // Replies sealed and signed with the private key, as the game's cipher reads them.
    private static JsonObject signed(JsonObject result) throws GeneralSecurityException {
        String payload = Codec.seal(KEYS.getPrivate(), result.toString());
        JsonObject o = obj("payload", payload);
        o.addProperty("signature", Codec.sign(KEYS.getPrivate(), payload));
        return ok(o);
    }

    // The game's achievements, with the role's progress and each one's rarity among started roles.
    private static JsonArray achievements(Map<String, JsonObject> progress) throws IOException {
        JsonArray details = new JsonArray();
        for (JsonElement e : data("achievements.json")) {
            JsonObject detail = e.getAsJsonObject().deepCopy();
            String id = str(detail, "id");
            if (progress != null) detail.add("personalAchieve", progress.getOrDefault(id, personal(0, "0")));
            detail.add("rarityStatistics", rarity(id));
            details.add(detail);
        }
        return details;
    }

    private static JsonObject achieve(String path, JsonObject q, Map<String, JsonObject> progress) throws IOException {
        if (progress == null) return error(403, "achievements not initialized for this role");
        String id = str(q, "achievement_id");
        for (JsonElement e : data("achievements.json")) {
            if (!str(e.getAsJsonObject(), "id").equals(id)) continue;
            int steps = e.getAsJsonObject().get("steps").getAsInt();
            JsonObject mine = progress.getOrDefault(id, personal(0, "0"));
            int step = path.endsWith("reach") ? steps : path.endsWith("grow-steps")
                    ? mine.get("step").getAsInt() + q.get("step").getAsInt() : q.get("step").getAsInt();
            step = Math.min(steps, Math.max(step, mine.get("step").getAsInt()));
            String time = step >= steps && "0".equals(str(mine, "achieveTime"))
                    ? String.valueOf(System.currentTimeMillis() / 1000) : str(mine, "achieveTime");
            progress.put(id, personal(step, time));
            JsonObject o = obj("personalAchieve", progress.get(id));
            o.add("rarityStatistics", rarity(id));
            return ok(o);
        }
        return error(404, "no such achievement: " + id);
    }

    private static JsonObject personal(int step, String achieveTime) {
        JsonObject o = new JsonObject();
        o.addProperty("step", step);
        o.addProperty("achieveTime", achieveTime);
        return o;
    }

    private static JsonObject rarity(String id) {
        int achieved = 0;
        for (Map<String, JsonObject> role : PROGRESS.values()) {
            if (role.containsKey(id) && !"0".equals(str(role.get(id), "achieveTime"))) achieved++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("achieved", achieved);
        o.addProperty("rate", PROGRESS.isEmpty() ? 0 : (double) achieved / PROGRESS.size());
        return o;
    }

    private static boolean hasRanking(String id) throws IOException {
        for (JsonElement e : data("rankings.json")) {
            if (str(e.getAsJsonObject(), "ranking_id").equals(id)) return true;
        }
        return false;
    }

    // The ranking's entries, highest score first, each with its rank from 1.
    private static List<JsonObject> ranked(JsonObject q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : RANKINGS.getOrDefault(str(q, "ranking_id"), new HashMap<>()).values()) {
            list.add(entry.deepCopy());
        }
        list.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        for (int i = 0; i < list.size(); i++) list.get(i).addProperty("rank", i + 1);
        return list;
    }

    private static JsonArray slice(List<JsonObject> ranked, int fromRank, int toRank) {
        JsonArray items = new JsonArray();
        for (int rank = fromRank; rank <= toRank; rank++) items.add(ranked.get(rank - 1));
        return items;
    }

    /** A user who made no friends request yet, as the account server knows them. */
    private static JsonObject account(String uid) {
        JsonObject o = obj("uid", uid);
        for (JsonObject a : stubserver.operate.AccountApi.USERS.values()) {
            if (uid.equals(a.get("uid").getAsString())) o.addProperty("nick", a.get("nick").getAsString());
        }
        return o;
    }

    private static JsonObject form(String path, Map<String, String> f) throws IOException {
        String uid = f.getOrDefault("uid", "");
        if (path.startsWith("/openapiv2/friendship-")) {
            if (uid.isEmpty()) return error(401, "not logged in");
            JsonObject me = new JsonObject();
            for (String key : new String[]{"uid", "nick", "avatar"}) me.addProperty(key, f.getOrDefault(key, ""));
            PROFILES.put(uid, me);
        }
        String callee = f.getOrDefault("callee", "");
        Set<String> mine = FOLLOWS.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        switch (path) {
            case "/openapiv2/friendship-follow.html":
                if (callee.isEmpty() || callee.equals(uid)) return error(400, "cannot follow " + callee);
                mine.add(callee);
                return ok(new JsonObject());
            case "/openapiv2/friendship-unfollow.html":
                mine.remove(callee);
                return ok(new JsonObject());
            case "/openapiv2/friendship-info.html": {
                JsonObject o = new JsonObject();
                o.addProperty("following", mine.contains(callee));
                o.addProperty("followed", FOLLOWS.getOrDefault(callee, new LinkedHashSet<>()).contains(uid));
                return ok(o);
            }
            case "/openapiv2/friendship-list.html": {
                // type 1: whom the user follows; 2: who follows the user; 3: both ways.
                int type = Integer.parseInt(f.getOrDefault("type", "1"));
                int page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
                List<String> uids = new ArrayList<>();
                for (Map.Entry<String, Set<String>> e : FOLLOWS.entrySet()) {
                    boolean follows = e.getValue().contains(uid);
                    if (type == 2 && follows || type == 3 && follows && mine.contains(e.getKey())) uids.add(e.getKey());
                }
                if (type == 1) uids.addAll(mine);
                JsonArray users = new JsonArray();
                for (String u : uids.subList(Math.min(uids.size(), (page - 1) * PAGE_SIZE), Math.min(uids.size(), page * PAGE_SIZE))) {
                    users.add(PROFILES.getOrDefault(u, account(u)));
                }
                JsonObject o = obj("users", users);
                o.addProperty("has_more", uids.size() > page * PAGE_SIZE);
                return ok(o);
            }
            case "/openapiv2/complaint-newinformation.html": {
                JsonObject o = obj("url", pageUrl("complaintList", f));
                o.addProperty("new_count", 0);
                return ok(o);
            }
            case "/openapiv2/game-geturl.html": {
                // The pages that pages.json names (customer service, feedback) are FabApi's.
                JsonObject pages = JsonParser.parseString(Files.readString(OperateServer.DATA.resolve("pages.json"))).getAsJsonObject();
                if (pages.has(f.getOrDefault("type", ""))) return stubserver.operate.FabApi.answer(OperateServer.DATA, path, f);
                return ok(obj("url", pageUrl(f.getOrDefault("type", ""), f)));
            }
            default:
                return error(404, "no such api: " + path);
        }
    }

    private static String pageUrl(String type, Map<String, String> f) {
        // the game key is in the query, or in the device params of a posted form
        String key = f.containsKey("gamekey") || !f.containsKey("device") ? f.getOrDefault("gamekey", "")
                : JsonParser.parseString(f.get("device")).getAsJsonObject().get("GAME_KEY").getAsString();
        return "https://m.4399api.com/h5/" + type + ".html?gamekey=" + key + "&state=" + f.getOrDefault("state", "");
    }

    private static JsonArray data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(OperateServer.DATA.resolve(name)),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = obj("result", result);
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = obj("message", message);
        o.addProperty("code", code);
        return o;
    }
}
