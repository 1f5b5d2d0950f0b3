/*
 * Turns the logging options into java.util.logging properties text and loads it into the global
 * LogManager. The constructor picks the common handler and formatter classes. buildConfig then
 * writes "prefix.key = value" lines into the output builder for that handler, an optional file
 * handler, an optional WebSocket handler and every logger reached from enable_loggers, and puts
 * the "handlers" line in front. configure applies that text. The builder is never cleared, so a
 * second buildConfig on the same instance appends to the earlier lines.
 */
package cn.m4399.operate.support.log;

import android.text.TextUtils;

import cn.m4399.operate.support.Reflect;
import cn.m4399.operate.support.persist.SdkIO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

class LogConfigurator {

    /**
     * StringFormatter falls back to this pattern when no format property is set. Per its argument
     * order, %1 is the date, %3 the logger name, %7 the sequence number, %8 the thread id, %4 the
     * level letter, %5 the message and %6 the throwable text.
     */
    static final String FORMAT_PATTERN = "[%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %3$s-%7$s-%8$s] %4$s: %5$s%6$s%n";

    /**
     * Written as the formatter's format when the misc JSON has no "formatter" key.
     */
    private static final String DEFAULT_FORMAT = "[%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %3$s-%7$s-%8$s] %4$s: %5$s%6$s%n";

    private static final String FILE_HANDLER_CLASS = "java.util.logging.FileHandler";
    private static final String ENCODING = "utf-8";
    /**
     * FileHandler rotates over this many files, each capped near FILE_LIMIT bytes, so the pattern
     * below yields generations 0 to 4.
     */
    private static final int FILE_COUNT = 5;
    private static final int FILE_LIMIT = 50000;

    /**
     * Defaults for the WebSocket handler, used when its JSON object lacks host, port or ws_id.
     */
    private static final String WS_HANDLER_CLASS = "cn.m4399.operate.support.log.WebSocketHandler";
    static final String WS_HOST = "203.0.113.4";
    static final int WS_PORT = 3000;
    static final String WS_ID = "YOUR_WS_ID";

    private static final String JSON_FORMATTER_CLASS = "cn.m4399.operate.support.log.JSONFormatter";

    private final String formatterClass;

    private final Map<String, List<String>> dependencies;
    private final String handlerClass;

    /**
     * Collects every property line that buildConfig writes; it is read only when the final text is
     * returned.
     */
    private final StringBuilder output;

    LogConfigurator(Map<String, List<String>> dependencies) {
        this.dependencies = dependencies;
        this.output = new StringBuilder();

        boolean logcatSupported;
        try {
            // LogManager builds handlers by name from the system class loader (Android falls back
            // to the context loader). Logcat is used only when that gives this very class, not a
            // copy outside the app's loader, as on a JVM host.
            logcatSupported = loadLikeLogManager(LogcatHandler.class.getName()) == LogcatHandler.class;
        } catch (ClassNotFoundException e) {
            logcatSupported = false;
        }
        // Logcat output needs both the loader check above and a non-null result from
        // Reflect.newInstance. Otherwise the standard console handler is used.
        if (logcatSupported && Reflect.newInstance(LogcatHandler.class) != null) {
            handlerClass = "cn.m4399.operate.support.log.LogcatHandler";
            formatterClass = "cn.m4399.operate.support.log.StringFormatter";
        } else {
            handlerClass = ConsoleHandler.class.getName();
            formatterClass = StringFormatter.class.getName();
        }
    }

    /**
     * Mirrors the lookup order in the comment above: the system loader first, then the context
     * loader without initializing the class. A ClassNotFoundException from the second lookup
     * reaches the caller.
     */
    private static Class<?> loadLikeLogManager(String name) throws ClassNotFoundException {
        try {
            return ClassLoader.getSystemClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
        }
    }

    /**
     * Errors are printed rather than thrown, so a bad configuration leaves logging set up however
     * LogManager handled the partial read. The stream is closed in every case.
     */
    private static void readConfiguration(InputStream inputStream) {
        try {
            LogManager.getLogManager().readConfiguration(inputStream);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            SdkIO.close(inputStream);
        }
    }

    private void appendProperty(String prefix, String key, Object value) {
        // For example, prefix "java.util.logging.FileHandler", key "count" and value 5 give the
        // line "java.util.logging.FileHandler.count = 5".
        output.append(String.format(Locale.ENGLISH, "%1$s.%2$s = %3$s\n", prefix, key, value));
    }

    /**
     * The handler's own level wins over the global one. Upper-casing lets "finer" in the JSON
     * reach Level.parse as "FINER". A filter line is written only when a non-empty class name is
     * found.
     */
    private void appendLevelAndFilter(String prefix, JSONObject hProps, String level, String filter) {
        appendProperty(prefix, "level", hProps.optString("level", level).toUpperCase(Locale.ENGLISH));

        String hFilter = hProps.optString("filter", filter);
        if (!TextUtils.isEmpty(hFilter)) {
            appendProperty(prefix, "filter", hFilter);
        }
    }

    private void appendWsProperty(JSONObject hProps, String key, Object def) {
        // Port 3000 becomes the string "3000", so every WebSocket property is written as text.
        appendProperty(WS_HANDLER_CLASS, key, hProps.optString(key, String.valueOf(def)));
    }

    String buildConfig(JUL.Options options) {
        final JSONObject misc = options.resolveMisc();
        JUL.sLog.i(misc);

        // Without "level" or "filter" in the misc JSON, handlers default to INFO and no filter.
        final String lvl = misc.optString("level", "info");
        final String filter = misc.optString("filter", "");

        final boolean release = "release".equals(options.buildTypeName);

        String formatPro = misc.optString("formatter", DEFAULT_FORMAT);
        appendProperty(formatterClass, "format", formatPro);
        // Common handler: logcat or console
        JSONObject hProps = misc.optJSONObject("console_handler");
        if (hProps == null) {
            hProps = new JSONObject();
        }
        appendLevelAndFilter(handlerClass, hProps, lvl, filter);

        appendProperty(handlerClass, "formatter", formatterClass);
        // LogcatHandler reads this as its logcat tag.
        appendProperty(handlerClass, "tag", JUL.OPERATE_TAG);

        String handlers = "handlers = " + handlerClass;
        // File handler
        hProps = misc.optJSONObject("file_handler");
        // The presence of the key alone enables the file handler; an empty object just inherits
        // the global level and filter.
        if (hProps != null) {
            handlers += "," + FILE_HANDLER_CLASS;
            appendLevelAndFilter(FILE_HANDLER_CLASS, hProps, lvl, filter);

            // %u and %g are FileHandler's unique and generation numbers. The resulting names match
            // the jul-*-*.txt filter that JUL.getNewestLogFile scans.
            String path = options.logDirPath + File.separator + "jul-%u-%g.txt";
            appendProperty(FILE_HANDLER_CLASS, "pattern", path);
            appendProperty(FILE_HANDLER_CLASS, "formatter", formatterClass);
            appendProperty(FILE_HANDLER_CLASS, "count", FILE_COUNT);
            appendProperty(FILE_HANDLER_CLASS, "limit", FILE_LIMIT);
            appendProperty(FILE_HANDLER_CLASS, "encoding ", ENCODING);
        }
        // WebSocket handler
        hProps = misc.optJSONObject("ws_handler");
        if (hProps != null) {
            handlers += "," + WS_HANDLER_CLASS;
            appendLevelAndFilter(WS_HANDLER_CLASS, hProps, lvl, filter);
            appendProperty(WS_HANDLER_CLASS, "formatter", JSON_FORMATTER_CLASS);

            appendWsProperty(hProps, "host", WS_HOST);
            appendWsProperty(hProps, "port", WS_PORT);
            appendWsProperty(hProps, "ws_id", WS_ID);
        }

        // Each listed name and everything reachable from it through the dependency map is set to
        // FINER. For example, with dependencies {a:[b], b:[c]}, enabling "a" writes a, b and c.
        // The TreeSet drops duplicates across the entries and sorts the output.
        final JSONArray enabledLoggers = misc.optJSONArray("enable_loggers");
        if (enabledLoggers != null) {
            // Resolve all the depended loggers....
            final int size = enabledLoggers.length();
            Set<String> all = new TreeSet<>();
            for (int i = 0; i < size; i++) {
                final String s = enabledLoggers.optString(i);
                final LoggerDependencyCollector collector = new LoggerDependencyCollector();
                collector.collect(s);

                all.addAll(collector.visited);
            }

            // Enable all the collected loggers.
            for (String item : all) {
                appendProperty(item, "level", "FINER");
            }

            // Supplement log names.
            JUL.KNOWN_LOGGER_NAMES.addAll(all);
        }

        // LogManager only instantiates the classes named on the handlers line, so the handler
        // property blocks above take effect only for handlers listed here.
        return handlers + "\n" + output;
    }

    void configure(String pros) {
        // The bytes use the platform default charset.
        InputStream inputStream = new ByteArrayInputStream(pros.getBytes());
        readConfiguration(inputStream);
    }

    /**
     * Does a depth-first walk of the dependency map from one start name. Each name is visited
     * once, so cycles such as a to b to a end.
     */
    private class LoggerDependencyCollector {
        private final Set<String> visited = new HashSet<>();

        private void collect(String prefix) {
            visited.add(prefix);

            final List<String> vertexes = dependencies.get(prefix);
            if (vertexes == null) return;

            // Collect dependency in order
            for (String v : vertexes) {
                if (!visited.contains(v)) collect(v);
            }
        }
    }
}
