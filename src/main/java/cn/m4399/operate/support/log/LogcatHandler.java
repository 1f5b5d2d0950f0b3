/*
 * Writes each formatted record to the Android log under a tag taken from this class's "tag"
 * property. Level, filter, formatter and encoding are read once in the constructor from LogManager
 * properties. close and flush do nothing because each record is written at once.
 */
package cn.m4399.operate.support.log;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Print log to LogCat.
 */
@Keep
public class LogcatHandler extends Handler {
    private static final String TAG = "SampleSDK";

    boolean sealed = false;
    private final LogPropertyReader logProps;
    private final String tag;

    /**
     * The properties have to be in LogManager before construction. LogManager builds listed
     * handlers after reading its configuration, which makes this hold.
     */
    public LogcatHandler() {
        logProps = new LogPropertyReader(this.getClass().getName());
        tag = logProps.getString("tag", TAG);
        configure();
        sealed = true;
    }

    private void configure() {
        setLevel(logProps.getLevel("level", Level.ALL));
        setFilter(logProps.getFilter("filter", null));
        // JSONFormatter is used only when no formatter property is set. LogConfigurator always
        // writes one for this handler.
        setFormatter(logProps.getFormatter("formatter", new JSONFormatter()));
        try {
            setEncoding(logProps.getString("encoding", "utf-8"));
        } catch (Exception e) { // Ignore
            // If the configured encoding is rejected, the platform default is used.
            try {
                setEncoding(null);
            } catch (Exception e2) { // Ignore
            }
        }
    }

    @Override
    public void close() throws SecurityException {
        // DO NOTHING.
    }

    @Override
    public void flush() {
        // DO NOTHING.
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) return;

        String msg;
        try {
            msg = getFormatter().format(record);
            // Every record goes out at ERROR priority whatever its level, so the level shows only
            // through the formatted text.
            Log.println(Log.ERROR, tag, msg);
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the
            // exception to any registered ErrorManager.
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        flush();
    }
}
