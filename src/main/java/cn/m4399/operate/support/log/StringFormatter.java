/*
 * Formats a record into one readable line with a pattern taken from LogManager, falling back to
 * LogConfigurator's pattern. The arguments passed to String.format are fixed by position, so a
 * pattern refers to them by index, for example %4$s for the level letter. The pattern is looked up
 * on the first format call and kept afterwards.
 */
package cn.m4399.operate.support.log;

import androidx.annotation.Keep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format JUL log to readable string.
 */
@Keep
public class StringFormatter extends Formatter {
    /**
     * Null until the first format call. Later changes to the property are not seen by this
     * instance.
     */
    String format;

    /**
     * FINER and FINEST both become "V". Any level not listed, such as ALL, keeps its own name.
     */
    private static String getPrettyLevelName(Level level) {
        if (Level.SEVERE.equals(level)) {
            return "E";
        } else if (Level.WARNING.equals(level)) {
            return "W";
        } else if (Level.INFO.equals(level)) {
            return "I";
        } else if (Level.CONFIG.equals(level)) {
            return "C";
        } else if (Level.FINE.equals(level)) {
            return "D";
        } else if (Level.FINER.equals(level) || Level.FINEST.equals(level)) {
            return "V";
        }
        return level.getName();
    }

    @Override
    public synchronized String format(LogRecord record) {
        final Date date = new Date();
        date.setTime(record.getMillis());
        // The source is class#method when a class name is set, else the logger name. It fills %2,
        // which the default pattern does not use.
        String source = null;
        if (record.getSourceClassName() != null) {
            source = record.getSourceClassName();
            if (record.getSourceMethodName() != null) {
                source += "#" + record.getSourceMethodName();
            }
        } else {
            source = record.getLoggerName();
        }
        String message = formatMessage(record);
        // The trace text starts with a line break, so it begins on its own line after the message.
        String throwable = "";
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            throwable = sw.toString();
        }

        if (format == null) {
            format = new LogPropertyReader(getClass().getName())
                    .getString("format", LogConfigurator.FORMAT_PATTERN);
        }
        // Default: [time logger-seq-thread] level: message(throwable)
        return String.format(Locale.ENGLISH, format,
                date,            // %1$t
                source,          // %2$s
                record.getLoggerName(),  //%3$s
                getPrettyLevelName(record.getLevel()),  //%4$s
                message,         //%5$s
                throwable,       //%6$s
                record.getSequenceNumber(), //%7$s
                record.getThreadID()     //%8$s
        );
    }
}
