package cn.m4399.operate.support.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A java.util.logging logger with short level methods and MessageFormat ({0}) messages. It is a
 * view of a shared named logger: levels and records go to that logger, so every wrapper of one
 * name behaves the same.
 */
public class JULLogger extends Logger {
    private final Logger delegate;

    public JULLogger(Logger delegate) {
        super(delegate.getName(), null);
        this.delegate = delegate;
    }

    @Override
    public void setLevel(Level level) {
        delegate.setLevel(level);
    }

    @Override
    public Level getLevel() {
        return delegate.getLevel();
    }

    @Override
    public boolean isLoggable(Level level) {
        return delegate.isLoggable(level);
    }

    @Override
    public void log(LogRecord record) {
        delegate.log(record);
    }

    private void log(Level level, Object msg, Object... params) {
        if (!delegate.isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, String.valueOf(msg));
        record.setLoggerName(delegate.getName());
        record.setParameters(params == null || params.length == 0 ? null : params);
        // The caller is the first frame outside this class.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(JULLogger.class.getName())) {
                record.setSourceClassName(element.getClassName());
                record.setSourceMethodName(element.getMethodName());
                break;
            }
        }
        delegate.log(record);
    }

    public void v(Object msg, Object... params) {
        log(Level.FINER, msg, params);
    }

    public void d(Object msg, Object... params) {
        log(Level.FINE, msg, params);
    }

    public void i(Object msg, Object... params) {
        log(Level.INFO, msg, params);
    }

    public void w(Object msg, Object... params) {
        log(Level.WARNING, msg, params);
    }

    public void e(Object msg, Object... params) {
        log(Level.SEVERE, msg, params);
    }
}
