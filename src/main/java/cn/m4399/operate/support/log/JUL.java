package cn.m4399.operate.support.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.persist.SdkFileIO;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enhanced java.util.logging.
 */
public class JUL {

    /**
     * Built-in tags. OPERATE is never a logger here: it is the Android log tag checked for verbose
     * mode and written as the logcat tag.
     */
    static final String SKETCH_TAG = "SKETCH";
    // For local developers.
    static final String DEVELOPER_TAG = "DEVELOPER";
    static final String OPERATE_TAG = "OPERATE";
    /**
     * The sketch logger. Print logs to logcat any time for checking key processes.
     */
    public static final JULLogger sLog = getLogger(SKETCH_TAG);
    /**
     * The developer logger. Off by default, set to {@link Level#FINE} when developer logs are enabled.
     */
    public static final JULLogger dLog = getLogger(DEVELOPER_TAG);

    // All the names of known loggers.
    static final Set<String> KNOWN_LOGGER_NAMES = new TreeSet<>();

    // Names of loggers created through getLogger, except the built-in ones.
    protected static final Set<String> CUSTOM_LOGGER_NAMES = new ConcurrentSkipListSet<>();

    static {
        // Built-in loggers get fixed starting levels: sketch at FINER, developer off until init
        // sees devLog.
        sLog.setLevel(Level.FINER);
        KNOWN_LOGGER_NAMES.add(SKETCH_TAG);
        dLog.setLevel(Level.OFF);
        KNOWN_LOGGER_NAMES.add(DEVELOPER_TAG);
    }

    private static String logDirPath;

    /**
     * Returns a {@link JULLogger} with the specified name.
     *
     * @param name The name of the logger, which can be hierarchical, like {@code A.B.C}.
     */
    @NonNull
    public static JULLogger getLogger(@NonNull String name) {
        // Built-in names are recorded in KNOWN_LOGGER_NAMES by the static block, so only other
        // names go into CUSTOM_LOGGER_NAMES.
        if (!name.equals(SKETCH_TAG) && !name.equals(DEVELOPER_TAG)) {
            // Static fields initialise in source order, and sLog and dLog call getLogger before
            // CUSTOM_LOGGER_NAMES is assigned. The null check keeps a call made during class
            // initialisation from throwing.
            Set<String> names = CUSTOM_LOGGER_NAMES;
            if (names != null) names.add(name);
        }

        // Logger.getLogger returns the same java.util.logging logger for a given name, so each
        // call wraps a shared instance.
        JULLogger logger = new JULLogger(Logger.getLogger(name));
        // When the OPERATE tag is loggable at VERBOSE (the Android log.tag property), every logger
        // created from then on is raised to FINER.
        if (Log.isLoggable(OPERATE_TAG, Log.VERBOSE)) logger.setLevel(Level.FINER);

        return logger;
    }

    /**
     * Return the newest log file in the configured log directory.
     *
     * @return Newest log file, or null if there is none.
     */
    public static String getNewestLogFile() {
        // Stays null until init is given a log directory.
        if (logDirPath == null) return null;

        File logDir = new File(logDirPath);
        // Matches names made from the FileHandler pattern jul-%u-%g.txt in LogConfigurator, for
        // example jul-0-1.txt.
        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // file name: jul-<fid>-<gid>.txt
                return name.matches("jul-.*-.*.txt");
            }
        });
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null || files.length <= 0) return null;
        else if (files.length == 1) return files[0].getAbsolutePath();
        else {
            // On equal modification times the file listed first wins. listFiles gives no fixed
            // order.
            File newest = files[0];
            for (File file : files) {
                if (file.lastModified() > newest.lastModified()) newest = file;
            }
            return newest.getAbsolutePath();
        }
    }

    /**
     * Sets up the directory before configuring because the file handler pattern is built from
     * logDirPath. devLog is applied before the configuration text is built and loaded.
     */
    public static void init(Options options) {
        if ((logDirPath = options.logDirPath) != null) {
            final File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                boolean ret = logDir.mkdirs();
                // A failed mkdirs is only logged, and init carries on.
                sLog.i("Create log dir '{0}' success? {1}", logDirPath, ret);
            }
        }

        // The developer logger is forcibly turned on when developer logs are enabled
        if (options.devLog) dLog.setLevel(Level.FINE);

        sLog.i(options.toString());
        // Configure.
        LogConfigurator configurator = new LogConfigurator(options.dependencies);
        // The built text is logged before it is loaded, so the effective configuration shows up in
        // the sketch log.
        String pros = configurator.buildConfig(options);
        sLog.i(pros);

        configurator.configure(pros);
    }

    /**
     * Builder for init. Its package-private fields are read directly by LogConfigurator.
     */
    public static class Options {
        String miscPath;

        private JSONObject miscJson = new JSONObject();
        Map<String, List<String>> dependencies = new HashMap<>();
        String logDirPath;
        boolean devLog = false;
        String buildTypeName = "release";

        /**
         * Returns null when the path is null, the file is inaccessible or empty, or the JSON is
         * invalid, so resolveMisc falls through to the next source.
         */
        private JSONObject readMiscFile(String path) {
            if (path == null) return null;
            File file = new File(path);
            if (!SdkFileIO.accessible(file)) return null;
            String miscContent = SdkFileIO.read(file);
            return TextUtils.isEmpty(miscContent) ? null : customMiscJson(miscContent);
        }

        private JSONObject customMiscJson(String customJson) {
            JSONObject object;
            try {
                // CR, LF and tab are stripped everywhere before parsing, including inside string
                // values.
                object = new JSONObject(customJson.replaceAll("[\r\n\t]", ""));
            } catch (JSONException e) {
                JUL.sLog.w("Try read local misc file but failed: {0}", e.getMessage());
                object = null;
            }
            return object;
        }

        private JSONObject debugMiscJson() {
            JSONObject object;
            // Verbose mode overrides both the misc file and misc(JSONObject) with a fixed FINER
            // config for the global and console levels.
            if (Log.isLoggable(OPERATE_TAG.toUpperCase(), Log.VERBOSE)) {
                try {
                    object = new JSONObject("{\"level\":\"finer\",\"console_handler\":{\"level\":\"finer\"}}");
                } catch (JSONException e) {
                    object = null;
                }
            } else {
                object = null;
            }
            return object;
        }

        /**
         * The first non-null source wins.
         */
        JSONObject resolveMisc() {
            // debug -> local file -> default
            JSONObject misc = debugMiscJson();
            if (misc != null) return misc;

            misc = readMiscFile(miscPath);
            if (misc != null) return misc;

            // Defaults to an empty object, which gives level info and only the logcat or console
            // handler.
            return miscJson;
        }

        /**
         * @param type Release or Debug
         */
        public Options buildType(String type) {
            // buildConfig compares this case-sensitively with "release".
            buildTypeName = type;
            return this;
        }

        /**
         * Whether to force set the logger {@link JUL#DEVELOPER_TAG} to {@link Level#FINE}.
         *
         * @param enabled Set logger to {@link Level#FINE} whether to print debugging logs to the console and log file
         */
        public Options devLogEnabled(boolean enabled) {
            devLog = enabled;
            return this;
        }

        /**
         * @param dirPath Log file path.
         */
        public Options logDir(String dirPath) {
            logDirPath = dirPath;
            return this;
        }

        /**
         * Config path for misc of JUL.
         *
         * @param miscPath The json file, which has the fields:
         *                 <b>level</b>: The default log level, parsed by {@link Level#parse(String)}.
         *                 <b>filter</b>: Class name of a {@link java.util.logging.Filter} for the handlers.
         *                 <b>formatter</b>: The format pattern of the string formatter.
         *                 <b>console_handler</b>: Set the according handler, its fields are the same to self.
         *                 <b>file_handler</b>: Enable handler and set the properties. Print logs to file.
         *                 <b>ws_handler</b>: Enable handler and set the properties. Print logs to web service.
         *                 <b>enable_loggers</b>: Loggers to enable at {@link Level#FINER}, with their dependencies.
         */
        public Options misc(String miscPath) {
            this.miscPath = miscPath;
            return this;
        }

        public Options misc(JSONObject miscJson) {
            this.miscJson = miscJson;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "Options{" +
                    "misc=" + this.miscJson +
                    ", withDepends=" + this.dependencies +
                    ", logDir='" + this.logDirPath + '\'' +
                    ", buildType='" + this.buildTypeName + '\'' +
                    '}';
        }

        public Options withDepends(String prefix, String[] loggerNameSuffixes) {
            // A repeated prefix replaces its earlier list. Arrays.asList returns a fixed-size list
            // backed by the given array, so later writes to that array show through.
            dependencies.put(prefix, Arrays.asList(loggerNameSuffixes));
            return this;
        }

        public Options withDepends(Map<String, List<String>> dependencies) {
            // Replaces the whole map, discarding earlier withDepends(prefix, ...) calls. The map
            // is kept by reference.
            this.dependencies = dependencies;
            return this;
        }
    }
}
