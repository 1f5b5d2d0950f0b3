package cn.m4399.operate.support.log;

import androidx.annotation.Keep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats each record as one line of JSON: time, level, logger, source, thread, message and, if
 * any, the stack of the thrown exception.
 */
@Keep
public class JSONFormatter extends Formatter {

    public JSONFormatter() {
    }

    @Override
    public String format(LogRecord record) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", record.getMillis());
        data.put("level", record.getLevel().getName());
        data.put("logger", String.valueOf(record.getLoggerName()));
        if (record.getSourceClassName() != null) {
            data.put("source", record.getSourceClassName() + "#" + record.getSourceMethodName());
        }
        data.put("thread", record.getThreadID());
        data.put("message", String.valueOf(formatMessage(record)));
        if (record.getThrown() != null) {
            StringWriter writer = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(writer));
            data.put("thrown", writer.toString());
        }
        return new JsonWriter().toJson(data);
    }
}
