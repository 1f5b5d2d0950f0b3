// Stand-in for the operate SDK's account server, part of OperateServer (registered by
// AccountApi.register). Sign-in is plain: the login page (oauth-login.html) signs in any name with
// a non-empty password, creating the user on first use, and answers a one-time code; oauth.html
// trades the code, or a carrier's one-key token (CarrierSignIn.verify), for the user and its
// state (its token). The rest does its work on what the
// sign-ins made: the user for a state, logout, the bind-phone state and page, the login precheck
// (FROZEN users get code 5), the notices (notices.json) and the labels (labels.json, by key).
package stubserver.operate;

import cn.m4399.operate.account.onekey.carrier.CarrierSignIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi {
    static final Path DATA = Paths.get(System.getProperty("operate.data", "stubs/stubserver/operate"));
    /** Users by name: uid, name, nick, phone. */
    public static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    /** Signed-in states to the user's name. */
    public static final Map<String, String> STATES = new ConcurrentHashMap<>();
    /** Names that may not play (the precheck answers 5). */
    public static final Set<String> FROZEN = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final String[] PATHS = {"oauth.html", "oauth-login.html", "oauth-out.html", "login-precheck.html",
            "label-index.html", "notice-index.html", "oauth-userInfoCheck.html", "oauth-geturl.html", "bind-phone.html"};

    public static void register(HttpServer server) {
        for (String p : PATHS) {
            server.createContext("/openapiv2/" + p, AccountApi::handle);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
        String path = ex.getRequestURI().getPath().substring("/openapiv2/".length());
        String body;
        String type = "application/json; charset=utf-8";
        if (!"POST".equals(ex.getRequestMethod()) && (path.equals("oauth-login.html") || path.equals("bind-phone.html"))) {
            body = page(path, form);
            type = "text/html; charset=utf-8";
        } else if (path.equals("oauth-login.html") && !"json".equals(form.get("format"))) {
            JsonObject r = answer(path, form);
            body = "<html><body><script>window.m4399Login.onLogin('"
                    + (r.has("result") ? r.getAsJsonObject("result").get("code").getAsString() : "") + "','4399')</script>"
                    + r.get("message").getAsString() + "</body></html>";
            type = "text/html; charset=utf-8";
        } else {
            body = answer(path, form).toString();
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!"HEAD".equals(ex.getRequestMethod())) out.write(b);
        }
    }

    static JsonObject answer(String path, Map<String, String> form) throws IOException {
        JsonObject user = USERS.get(STATES.getOrDefault(form.getOrDefault("state", ""), ""));
        switch (path) {
            case "oauth-login.html": {
                String name = form.getOrDefault("username", "");
                if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    return error(400, "name and password needed");
                }
                USERS.computeIfAbsent(name, AccountApi::newUser);
                String code = UUID.randomUUID().toString();
                CODES.put(code, name);
                JsonObject r = new JsonObject();
                r.addProperty("code", code);
                return ok(r);
            }
            case "oauth.html": {
                JsonObject r = new JsonObject();
                if (form.containsKey("code")) {
                    String name = CODES.remove(form.get("code"));
                    String phone = name == null ? CarrierSignIn.verify(form.get("code")) : null;
                    if (phone != null) {
                        // A carrier's one-key token: the user is its number, with that phone bound.
                        name = phone;
                        USERS.computeIfAbsent(name, AccountApi::newUser).addProperty("phone", phone);
                    }
                    if (name == null) return error(401, "invalid code");
                    String state = UUID.randomUUID().toString().replace("-", "");
                    STATES.put(state, name);
                    r.add("user", userJson(USERS.get(name), state));
                } else if (user != null) {
                    r.add("user", userJson(user, form.get("state")));
                } else {
                    String page = System.getProperty("operate.server") + "/openapiv2/oauth-login.html";
                    r.addProperty("web_main_url", page);
                    r.addProperty("web_backup_url", page + "?backup=1");
                }
                return ok(r);
            }
            case "oauth-out.html":
                STATES.remove(form.getOrDefault("state", ""));
                return ok(new JsonObject());
            case "login-precheck.html":
                if (user == null) return error(606, "login state expired");
                return FROZEN.contains(user.get("name").getAsString()) ? error(5, "This account may not play") : ok(new JsonObject());
            case "label-index.html": {
                JsonObject labels = data("labels.json");
                String key = form.getOrDefault("key", "");
                return labels.has(key) ? ok(labels.getAsJsonObject(key)) : error(404, "no label " + key);
            }
            case "notice-index.html":
                return user == null ? error(606, "login state expired") : ok(data("notices.json"));
            case "oauth-userInfoCheck.html": {
                if (user == null) return error(606, "login state expired");
                JsonObject r = new JsonObject();
                r.addProperty("bind_phone", user.has("phone") ? "1" : "0");
                return ok(r);
            }
            case "oauth-geturl.html": {
                if (user == null) return error(606, "login state expired");
                if (user.has("phone")) return error(201, "phone already bound");
                JsonObject r = new JsonObject();
                r.addProperty("url", System.getProperty("operate.server") + "/openapiv2/bind-phone.html?state=" + form.get("state"));
                return ok(r);
            }
            case "bind-phone.html": {
                String phone = form.getOrDefault("phone", "");
                if (user == null) return error(606, "login state expired");
                if (!phone.matches("1\\d{10}")) return error(400, "not a phone number");
                user.addProperty("phone", phone);
                return ok(new JsonObject());
            }
            default:
                return error(404, "no such api: " + path);
        }
    }

    private static JsonObject newUser(String name) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(100000 + USERS.size() + 1));
        u.addProperty("name", name);
        u.addProperty("nick", name);
        return u;
    }

    private static JsonObject userJson(JsonObject user, String state) {
        JsonObject u = user.deepCopy();
        u.remove("phone");
        u.addProperty("state", state);
        u.addProperty("access_token", "token-" + state);
        u.addProperty("greeting", "Welcome, " + user.get("nick").getAsString());
        return u;
    }

    private static String page(String path, Map<String, String> form) {
        String fields = path.equals("bind-phone.html")
                ? "<input type=hidden name=state value='" + form.getOrDefault("state", "") + "'>Phone <input name=phone>"
                : "Name <input name=username> Password <input type=password name=password>";
        return "<html><body><form method=post action='" + path + "'>" + fields
                + " <button type=submit>OK</button></form></body></html>";
    }

    private static JsonObject data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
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
