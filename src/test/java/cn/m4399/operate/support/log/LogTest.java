package cn.m4399.operate.support.log;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        // LogManager is shared by the whole JVM.
        LogManager.getLogManager().reset();
    }

    @Test
    public void recordsAreFormattedAsTextAndJson() throws Exception {
        LogRecord record = new LogRecord(Level.WARNING, "paid {0}");
        record.setParameters(new Object[]{"6 yuan"});
        record.setLoggerName("Pay");
        String text = new StringFormatter().format(record);
        assertTrue(text, text.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Pay-\\d+-\\d+] W: paid 6 yuan\\R"));

        JSONObject json = new JSONObject(new JSONFormatter().format(record));
        assertEquals("paid 6 yuan", json.getString("message"));
        assertEquals("WARNING", json.getString("level"));
    }

    @Test
    public void jsonKeepsBackslashesAndEmptyObjects() throws Exception {
        LogRecord record = new LogRecord(Level.INFO, "saved to C:\\new\\log");
        assertEquals("saved to C:\\new\\log", new JSONObject(new JSONFormatter().format(record)).getString("message"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("extra", new HashMap<String, Object>());
        data.put("n", 1);
        JSONObject json = new JSONObject(new JsonWriter().toJson(data));
        assertEquals(0, json.getJSONObject("extra").length());
        assertEquals(1, json.getInt("n"));
    }

    @Test
    public void fileHandlerWritesAndRotates() throws Exception {
        File dir = new File(folder.getRoot(), "log");
        JUL.init(new JUL.Options().logDir(dir.getPath())
                .misc(new JSONObject("{\"file_handler\":{}}")));
        assertTrue(dir.isDirectory());
        JULLogger logger = JUL.getLogger("Rotate");
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            line.append("0123456789");
        }
        // About 70 KB: more than one 50000-byte file.
        for (int i = 0; i < 70; i++) {
            logger.i("{0} {1}", i, line);
        }
        logger.v("not at info level");
        File current = new File(dir, "jul-0-0.txt");
        assertTrue(new File(dir, "jul-0-1.txt").isFile());
        assertEquals(current.getAbsolutePath(), JUL.getNewestLogFile());
        String text = new String(Files.readAllBytes(current.toPath()), "UTF-8");
        assertTrue(text.contains("Rotate-"));
        assertTrue(text.contains("] I: 69 0123"));
        assertFalse(text.contains("not at info level"));
    }

    @Test
    public void webSocketHandlerSendsEachRecordAsAJsonLine() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                received.add(handshake.getResourceDescriptor());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        server.start();
        while (server.getPort() <= 0) { // -1 until bound
            Thread.sleep(10);
        }
        // A phone whose language writes digits of its own; messages keep their format locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        Locale.setDefault(Locale.Category.FORMAT, locale);
        try {
            JUL.init(new JUL.Options().misc(new JSONObject()
                    .put("ws_handler", new JSONObject().put("host", "127.0.0.1")
                            .put("port", server.getPort()).put("ws_id", "dev1"))));
            // Sent before the socket opens: cached, then sent on open.
            JUL.getLogger("Ws").w("early {0}", 1);
            long end = System.currentTimeMillis() + 10000;
            while (!received.toString().contains("early 1") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("/?ws_id=dev1&type=log_ss", received.get(0));
            String line = received.get(received.size() - 1);
            assertEquals("early 1", new JSONObject(line).getString("message"));
            assertEquals("Ws", new JSONObject(line).getString("logger"));
        } finally {
            Locale.setDefault(locale);
            server.stop(1000);
        }
    }
}
