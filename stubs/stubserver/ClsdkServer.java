// Stand-in for the channel SDK's server: answers the launch init check (api/index/init) with the
// real-name and anti-addiction flags. Setting: clsdk.server. The flags start from the system
// property clsdk.flags ("real_name=1,anti_addiction=1,holiday=0,real_name_use_api=1") and can be
// changed by a test through FLAGS.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClsdkServer {
    public static final Map<String, Integer> FLAGS = new LinkedHashMap<>();
    private static String url;

    static {
        reset();
    }

    /** Back to the flags the clsdk.flags property gives, every flag 1 except holiday by default. */
    public static synchronized void reset() {
        FLAGS.put("real_name", 1);
        FLAGS.put("anti_addiction", 1);
        FLAGS.put("holiday", 0);
        FLAGS.put("real_name_use_api", 1);
        for (String kv : System.getProperty("clsdk.flags", "").split(",")) {
            String[] p = kv.split("=");
            if (p.length == 2) FLAGS.put(p[0].trim(), Integer.parseInt(p[1].trim()));
        }
    }

    public static synchronized String start() throws Exception {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body;
                int status = 200;
                if (exchange.getRequestURI().getPath().equals("/api/index/init")) {
                    StringBuilder data = new StringBuilder();
                    synchronized (ClsdkServer.class) {
                        for (Map.Entry<String, Integer> e : FLAGS.entrySet()) {
                            data.append(data.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":").append(e.getValue());
                        }
                    }
                    body = "{\"code\":0,\"msg\":\"ok\",\"data\":{" + data + "}}";
                } else {
                    status = 404;
                    body = "not found";
                }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, b.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(b);
                }
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("clsdk.server", url);
        return url;
    }
}
