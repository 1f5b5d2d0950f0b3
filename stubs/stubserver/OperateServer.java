// Stand-in for the operate SDK's API servers (every host the SDK names: m.api.example,
// m.4399api.com, m.gameapi.example, ...). Setting: operate.server; the SDK keeps each url's path
// and sends it here. Replies {"code":200,"message":"ok","result":{...}}, errors {"code":n,
// "message":"..."}. Config: conf-init, func-switch and conf answer from the data files in
// stubs/stubserver/operate/ (init.json, switches.json, conf.json) for the game key conf.json
// names; any other game key is refused (403). Devices: every request's device params (form field
// "device", or "env" in Base64) register the device under its DEVICE_IDENTIFIER in DEVICES.
// The activation check (dujia-check, dujia-activated) always refuses.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OperateServer {
    /** Where the data files are; the system property operate.data may name another folder. */
    static final Path DATA = Paths.get(System.getProperty("operate.data", "stubs/stubserver/operate"));
    /** Registered devices: DEVICE_IDENTIFIER to the device params last sent. */
    public static final Map<String, JsonObject> DEVICES = new ConcurrentHashMap<>();
    private static String url;
    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (url == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", OperateServer::handle);
            ServicesApi.register(server);
            stubserver.operate.QuitApi.register(server);
            GameboxApi.register(server);
            stubserver.operate.AccountApi.register(server);
            HeartbeatApi.register(server);
            stubserver.operate.FabApi.register(server);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("operate.server", url);
        return url;
    }

    /** Takes the server down (a run's server:OperateServer:stop); start() brings up a new one. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        url = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
            reply = answer(ex.getRequestURI().getPath(), form);
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e.getMessage());
        }
        byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static JsonObject answer(String path, Map<String, String> form) throws IOException {
        JsonObject device = device(form);
        if (device != null && device.has("DEVICE_IDENTIFIER")) {
            DEVICES.put(device.get("DEVICE_IDENTIFIER").getAsString(), device);
        }
        JsonObject coupons = stubserver.operate.CouponApi.answer(path, form);
        if (coupons != null) return coupons;
        JsonObject fab = stubserver.operate.FabApi.answer(DATA, path, form);
        if (fab != null) return fab;
        if ((coupons = stubserver.operate.PayStatusApi.answer(DATA, path, form)) != null) return coupons;
        if ((coupons = RechargeApi.answer(path, form)) != null) return coupons;
        switch (path) {
            case "/openapiv2/conf-init.html":
                JsonObject data = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
                return knownGame(data) ? ok(data("init.json")) : error(403, "unknown game key");
            case "/openapiv2/func-switch.html":
                return knownGame(device) ? ok(data("switches.json")) : error(403, "unknown game key");
            case "/openapiv2/conf.html":
                // the property operate.conf may name a data file whose keys replace conf.json's
                JsonObject conf = data("conf.json");
                if (System.getProperty("operate.conf") != null) data(System.getProperty("operate.conf")).entrySet().forEach(e -> conf.add(e.getKey(), e.getValue()));
                return knownGame(device) ? ok(conf) : error(403, "unknown game key");
            case "/openapiv2/dujia-check.html":
                JsonObject refused = JsonParser.parseString("{\"allow\":false,\"need_check\":false,\"config\":"
                        + "{\"content\":\"This game is not activated on this device.\","
                        + "\"buttons\":[{\"name\":\"OK\",\"func\":\"close\"}]}}").getAsJsonObject();
                return ok(refused);
            case "/openapiv2/dujia-activated.html":
                return error(403, "not activated");
            default:
                return error(404, "no such api: " + path);
        }
    }

    // The game key of the request must be the one conf.json is for.
    private static boolean knownGame(JsonObject params) throws IOException {
        return params != null && params.has("GAME_KEY")
                && params.get("GAME_KEY").getAsString().equals(data("conf.json").get("game_key").getAsString());
    }

    private static JsonObject device(Map<String, String> form) {
        String json = form.get("device");
        if (json == null && form.containsKey("env")) {
            json = new String(Base64.getDecoder().decode(form.get("env")), StandardCharsets.UTF_8);
        }
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    static JsonObject data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    static Map<String, String> form(String body) {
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

    static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        o.add("result", result);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}
