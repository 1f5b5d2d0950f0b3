// Stand-in for the operate SDK's anti-addiction server, beside OperateServer (HeartbeatApi.register
// adds its paths to that server). online/heartbeat counts each user's play time for the day from
// the durations the beats carry and answers by the rules for minors in operate/anti.json: an adult
// plays on (200), a minor or a user without a real name plays on until the day's time is used up,
// then gets 203 with the limit popup, whose button quits the game. Answers are signed as the SDK
// checks them: md5 of the body without its "sign" member, followed by conf.json's heartbeat secret.
// openapiv2/realname-auth.html takes a name and a resident ID number, checks the number (length,
// birth date, check digit) and keeps the user's age from it; openapiv2/fv-{info,report,query}.html
// run the face check (see face); openapiv2/fv-config.html gives the real-name dialog of a state
// (maintain, success, limit, fail) at login or in play from operate/fv_config.json.
package stubserver;

import cn.m4399.operate.support.security.Sign;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HeartbeatApi {
    /** Play state by uid: the day, the seconds played that day, the age (-1: no real name). */
    static final class Player {
        LocalDate day;
        int seconds;
        int age = -1;
        String token;
    }

    static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    /** Face check orders by token: uid, ID number, state once closed. */
    static final Map<String, String[]> ORDERS = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        for (String path : new String[]{"/online/heartbeat", "/openapiv2/realname-auth.html",
                "/openapiv2/fv-info.html", "/openapiv2/fv-report.html", "/openapiv2/fv-query.html",
                "/openapiv2/fv-config.html"}) {
            server.createContext(path, HeartbeatApi::reply);
        }
    }

    private static void reply(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = OperateServer.form(body + "&" + ex.getRequestURI().getRawQuery());
        String text;
        try {
            if (path.equals("/online/heartbeat")) {
                text = heartbeat(form, LocalDate.now());
                System.out.println("HeartbeatApi uid=" + form.get("uid") + " duration=" + form.get("duration") + " -> " + text);
            } else if (path.equals("/openapiv2/realname-auth.html")) {
                text = realName(form).toString();
            } else if (path.equals("/openapiv2/fv-config.html")) {
                JsonObject type = data("fv_config.json").getAsJsonObject(form.get("type"));
                text = (type == null || !type.has(form.get("key")) ? error(404, "no such dialog")
                        : ok(200, type.getAsJsonObject(form.get("key")))).toString();
            } else {
                text = face(path, form).toString();
            }
        } catch (IOException | RuntimeException e) {
            text = error(400, "bad request: " + e.getMessage()).toString();
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** One beat of a user on the given day: the signed answer. */
    static String heartbeat(Map<String, String> form, LocalDate today) throws IOException {
        JsonObject conf = data("conf.json");
        JsonObject beat = conf.getAsJsonObject("heartbeat");
        if (!conf.get("game_key").getAsString().equals(form.get("gid"))
                || !beat.get("ptid").getAsString().equals(form.get("ptid")) || empty(form.get("uid"))) {
            return signed(error(401, "bad parameters"), beat);
        }
        JsonObject rules = data("anti.json");
        Player p = PLAYERS.computeIfAbsent(form.get("uid"), k -> new Player());
        JsonObject result = new JsonObject();
        synchronized (p) {
            if (!today.equals(p.day)) {
                p.day = today;
                p.seconds = 0;
            }
            if (p.token == null || empty(form.get("token"))) {
                p.token = UUID.randomUUID().toString();
            }
            p.seconds += Math.max(0, Integer.parseInt(form.getOrDefault("duration", "0")));
            result.addProperty("token", p.token);
            result.addProperty("interval", rules.get("interval").getAsInt());
            // Whether the account server has a phone on this user (the login's bind-phone offer).
            result.addProperty("phone_bound", stubserver.operate.AccountApi.USERS.values().stream()
                    .anyMatch(u -> form.get("uid").equals(u.get("uid").getAsString()) && u.has("phone")));
            if (p.age >= rules.get("adult_age").getAsInt()) {
                return signed(ok(200, result), beat);
            }
            int limit = rules.get("minor_daily_seconds").getAsInt();
            JsonObject verdict = new JsonObject();
            verdict.addProperty("remaining", Math.max(0, limit - p.seconds));
            verdict.addProperty("limited", p.seconds >= limit);
            result.add("result", verdict);
            if (p.seconds < limit) {
                return signed(ok(200, result), beat);
            }
            JsonObject popup = rules.getAsJsonObject("limit_popup").deepCopy();
            popup.addProperty("content", String.format(popup.get("content").getAsString(), limit / 60));
            result.add("popup", popup);
            return signed(ok(203, result), beat);
        }
    }

    /** A real name: the ID number must be valid; the user's age is kept. */
    static JsonObject realName(Map<String, String> form) {
        String uid = form.get("uid");
        if (empty(uid) || empty(form.get("name")) || form.get("name").trim().length() < 2) {
            return error(400, "name required");
        }
        int age = age(form.get("id_card"), LocalDate.now());
        if (age < 0) {
            return error(400, "invalid ID number");
        }
        PLAYERS.computeIfAbsent(uid, k -> new Player()).age = age;
        JsonObject result = new JsonObject();
        result.addProperty("age", age);
        result.addProperty("adult", age >= 18);
        return ok(200, result);
    }

    /**
     * The face check: fv-info opens an order for a valid ID number (184 if it is not, 201 if the
     * user has a real name already), fv-report closes it: a passed face gives the user the age of
     * the ID number, state 200 for an adult, 201 for a minor; fv-query tells a closed order's state.
     */
    static JsonObject face(String path, Map<String, String> form) throws IOException {
        if (!data("conf.json").get("app_id").getAsString().equals(form.get("app_id"))) {
            return error(403, "unknown app");
        }
        JsonObject result = new JsonObject();
        if (path.endsWith("fv-info.html")) {
            int age = age(form.get("id_card"), LocalDate.now());
            if (age < 0) return error(184, "invalid ID number");
            Player p = PLAYERS.computeIfAbsent(form.get("uid"), k -> new Player());
            if (p.age >= 0) return ok(201, result);
            String token = UUID.randomUUID().toString();
            ORDERS.put(token, new String[]{form.get("uid"), form.get("id_card"), null});
            result.addProperty("verify_token", token);
            result.addProperty("face_id", "face-" + token.substring(0, 8));
            result.addProperty("order_no", "order-" + token.substring(9, 13));
            result.addProperty("nonce", token.substring(14, 18));
            result.addProperty("sign", Sign.md5(token + form.get("uid")));
            return ok(200, result);
        }
        String[] order = ORDERS.get(form.getOrDefault("verify_token", ""));
        if (order == null) return error(404, "no such order");
        if (path.endsWith("fv-report.html")) {
            if ("1".equals(form.get("passed")) && order[2] == null) {
                int age = age(order[1], LocalDate.now());
                PLAYERS.computeIfAbsent(order[0], k -> new Player()).age = age;
                order[2] = age >= 18 ? "200" : "201";
            }
            result.addProperty("state", order[2] == null ? 0 : Integer.parseInt(order[2]));
            result.addProperty("message", order[2] == null ? "face not passed" : "200".equals(order[2]) ? "adult" : "minor");
            return ok(200, result);
        }
        if (order[2] == null) return error(202, "not verified");
        result.addProperty("extra", order[1]);
        return ok(Integer.parseInt(order[2]), result);
    }

    /** Age on the given day from an 18-character resident ID number, or -1 if it is not valid. */
    static int age(String id, LocalDate today) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return -1;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    // The body, then its sign as its last member.
    private static String signed(JsonObject reply, JsonObject beat) {
        String body = reply.toString();
        String sign = Sign.md5(body + beat.get("secret").getAsString());
        return body.substring(0, body.length() - 1) + ",\"sign\":\"" + sign + "\"}";
    }

    private static JsonObject data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(OperateServer.DATA.resolve(name)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject ok(int code, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", "ok");
        o.add("result", result);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}
