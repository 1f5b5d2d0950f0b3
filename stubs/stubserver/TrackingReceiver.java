// Stand-in for the tracking module's receiver (the analytics server behind com.reyun.game): a
// local HTTP server that takes the receive/* posts, keeps each event and answers
// receive/gettime with its clock.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TrackingReceiver {
    private static HttpServer server;
    private static int port;
    /** Each event as received, with the path it came to under "api" (e.g. "register"). */
    private static final List<JSONObject> events = new ArrayList<>();

    /** Starts the receiver once (again on its old port after stop) and sets tracking.server. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/receive/", TrackingReceiver::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        String url = "http://127.0.0.1:" + port;
        System.setProperty("tracking.server", url);
        return url;
    }

    /** Takes the receiver down: sends fail until start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The events received at receive/{api}, oldest first. */
    public static synchronized List<JSONObject> events(String api) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : events) {
            if (api.equals(e.optString("api"))) {
                found.add(e);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        events.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/receive/".length());
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (api.equals("gettime")) {
                answer.put("time", System.currentTimeMillis());
            } else {
                JSONObject event = new JSONObject(read(exchange.getRequestBody())).put("api", api);
                synchronized (TrackingReceiver.class) {
                    events.add(event);
                }
                System.out.println("TrackingReceiver " + event);
            }
            answer.put("status", 0);
        } catch (Exception e) {
            status = 400;
            answer = null;
        }
        byte[] out = (answer == null ? "{\"status\":1}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
