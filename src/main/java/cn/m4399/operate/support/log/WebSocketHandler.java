/*
 * Sends each formatted record as a text message over a WebSocket connection that is opened in the
 * constructor from the host, port and ws_id properties. While the connection is not open, publish
 * attempts a reconnect at most once every 20 seconds and keeps up to 64 messages in a queue.
 * onOpen drains that queue before new messages go out directly.
 */
package cn.m4399.operate.support.log;

import androidx.annotation.Keep;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Print log to web service.
 */
@Keep
public class WebSocketHandler extends Handler {
    private String host;
    private int port;
    private String wsId;
    /**
     * Filled by publish on logging threads and drained by onOpen on the client's thread, hence the
     * concurrent queue. Once it holds 64 messages, further ones are dropped.
     */
    private final Queue<String> logMsgQueue = new ConcurrentLinkedQueue<>();
    private final LogPropertyReader logProps;
    private final WebSocketLogClient logWsClient;
    /**
     * Starts at 0, so the first tryConnect passes the interval check.
     */
    private long lastTryReconnectAt;

    private class WebSocketLogClient extends WebSocketClient {

        public WebSocketLogClient(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            printf("[Open] %s\n", getURI().toString());
            // send the messages cached while disconnected
            while (!logMsgQueue.isEmpty()) send(logMsgQueue.poll());
        }

        @Override
        public void onMessage(String message) {
            // do nothing
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            printf("[Close] Disconnected from server: %d, %s, %s(remote)\n", code, reason, remote);
        }

        @Override
        public void onError(Exception ex) {
            printf("[Error] Error occurred: %s\n", ex.getMessage());
            ex.printStackTrace();
        }
    }

    public WebSocketHandler() {
        logProps = new LogPropertyReader(this.getClass().getName());
        configure();
        WebSocketLogClient wsClient;
        try {
            String wsUrl = String.format(Locale.ENGLISH,
                    "ws://%s:%d?ws_id=%s&type=log_ss", host, port, wsId);
            wsClient = new WebSocketLogClient(new URI(wsUrl));
            wsClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            wsClient = null;
        }
        logWsClient = wsClient;
    }

    private void configure() {
        setLevel(logProps.getLevel("level", Level.ALL));
        setFilter(logProps.getFilter("filter", null));
        setFormatter(logProps.getFormatter("formatter", new JSONFormatter()));
        try {
            setEncoding(logProps.getString("encoding", "utf-8"));
        } catch (Exception e) { // Ignore
            try {
                setEncoding(null);
            } catch (Exception e2) { // Ignore
            }
        }
        port = logProps.getInt("port", LogConfigurator.WS_PORT);
        host = logProps.getString("host", LogConfigurator.WS_HOST);
        // Unlike host and port, a missing ws_id defaults to an empty string here.
        wsId = logProps.getString("ws_id", "");
        printf("WebSocketHandler props, level: %s, filter: %s, formatter: %s, host: %s, port: %d\n",
                getLevel().getName(), String.valueOf(getFilter()), getFormatter().toString(), host, port);
    }

    private void printf(String format, Object... args) {
        System.out.printf(format, args);
    }

    /**
     * A call within 20 seconds of the last attempt returns at once. For example, after an attempt
     * at time t, calls up to t plus 20 seconds do nothing.
     */
    private void tryConnect() {
        // do connect in an interval
        if (System.currentTimeMillis() - lastTryReconnectAt < 20 * 1000) return;
        // skip a client that has not started connecting
        if (logWsClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) return;
        // The time is recorded before the attempt, so a failing reconnect still waits the full
        // interval before the next try.
        lastTryReconnectAt = System.currentTimeMillis();
        try {
            logWsClient.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws SecurityException {
        // The client is null when the configured url was invalid.
        if (logWsClient != null) logWsClient.close();
    }

    @Override
    public void flush() {
        // DO NOTHING!!!.
    }

    @Override
    public void publish(LogRecord record) {
        // The client is null when the configured url was invalid.
        if (!isLoggable(record) || logWsClient == null) return;

        String msg;
        try {
            msg = getFormatter().format(record);
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the
            // exception to any registered ErrorManager.
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        try {
            if (msg != null && msg.length() > 0) {
                if (logWsClient.isOpen()) {
                    logWsClient.send(msg);
                } else { // try reconnecting and cache messages
                    // The reconnect attempt comes first and the message is queued afterwards, so
                    // it is sent from the queue once onOpen runs.
                    tryConnect();
                    if (logMsgQueue.size() < 64) logMsgQueue.offer(msg);
                }
            }
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the
            // exception to any registered ErrorManager.
            reportError(null, ex, ErrorManager.WRITE_FAILURE);
        }
        flush();
    }
}
