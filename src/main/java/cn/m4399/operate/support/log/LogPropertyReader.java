/*
 * Reads "prefix.name" properties from the global LogManager for one handler or formatter class,
 * returning the caller's default when a value is missing or can't be turned into the wanted type.
 * The handlers call it while they are constructed and the formatter on its first format, so the
 * values seen are the ones loaded before then.
 */
package cn.m4399.operate.support.log;

import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;

class LogPropertyReader {
    private final String prefix;

    public LogPropertyReader(String name) {
        prefix = name;
    }

    // Tries the system class loader first, then the thread's context class loader.
    private static Class<?> loadClass(String className) throws ClassNotFoundException {
        try {
            return ClassLoader.getSystemClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            // A null context loader makes the method return null, which callers treat as not found
            // and answer with their default.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                return cl.loadClass(className);
            }
        }
        return null;
    }

    private LogManager logManager() {
        return LogManager.getLogManager();
    }

    /**
     * Surrounding spaces are trimmed: " 3000 " gives 3000, while "abc" or a missing key gives def.
     */
    int getInt(String name, int def) {
        String prop = logManager().getProperty(prefix + "." + name);
        if (prop == null) return def;
        try {
            return Integer.parseInt(prop.trim());
        } catch (Exception e) {
            return def;
        }
    }

    String getString(String name, String def) {
        String prop = logManager().getProperty(prefix + "." + name);
        return prop == null ? def : prop.trim();
    }

    /**
     * The class is built with its no-argument constructor. Any failure, including a class that is
     * not a Filter, falls back to def.
     */
    Filter getFilter(String name, Filter def) {
        String prop = logManager().getProperty(prefix + "." + name);
        try {
            if (prop != null) {
                Class<?> clz = loadClass(prop);
                if (clz != null) return (Filter) clz.newInstance();
            }
        } catch (Exception e) {
            // IllegalAccessException, ClassNotFoundException, ClassCastException...
        }
        return def;
    }

    Formatter getFormatter(String name, Formatter def) {
        String prop = logManager().getProperty(prefix + "." + name);
        try {
            if (prop != null) {
                Class<?> clz = loadClass(prop);
                if (clz != null) return (Formatter) clz.newInstance();
            }
        } catch (Exception e) {
            // IllegalAccessException, ClassNotFoundException, ClassCastException...
        }
        return def;
    }

    /**
     * Level.parse accepts names such as "FINER" as well as numeric values such as "400".
     */
    Level getLevel(String name, Level def) {
        String prop = logManager().getProperty(prefix + "." + name);
        if (prop == null) return def;
        try {
            return Level.parse(prop.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
