package cn.m4399.operate.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.network.Headers;
import cn.m4399.operate.support.network.NetworkContext;
import cn.m4399.operate.support.network.UserAgent;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the support layer runs in: the application context, the SDK options, the current user and
 * the device properties. {@link #init} fills it and must run before anything else of the layer.
 */
public class AlContext {
    public static final JULLogger supportLog = JUL.getLogger("Support");

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Context context;
    private static Options options = new Options();
    private static UserContainer user;
    private static PropertyContainer properties;

    /**
     * Keeps the application context and the options, then configures logging (log files under
     * {@code <mainDir>/log}) and the network layer.
     */
    public static void init(Context ctx, Options opts, UserContainer userContainer,
                            PropertyContainer propertyContainer) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        options = opts;
        user = userContainer;
        properties = propertyContainer;
        JUL.init(new JUL.Options()
                .buildType(opts.buildType)
                .logDir(opts.mainDir() + File.separator + "log"));
        NetworkContext.init(context);
    }

    public static Context appContext() {
        return context;
    }

    public static Options options() {
        return options;
    }

    public static UserContainer user() {
        return user;
    }

    public static PropertyContainer properties() {
        return properties;
    }

    public static ExecutorService executor() {
        return executor;
    }

    public static boolean isDebugBuildType() {
        return !"release".equals(options.buildType);
    }

    public static View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static class Options {
        public String appId;
        public String sdkDisplayName;
        public String sdkVersion;
        public List<UserAgent> userAgents;
        public int startInAnim;
        public int startOutAnim;
        public String buildType = "release";
        // Root of the SDK's own files; the app's files dir when not given.
        public String mainDirPath;

        public String mainDir() {
            return mainDirPath != null ? mainDirPath
                    : new File(context.getFilesDir(), "m4399").getAbsolutePath();
        }

        public String userAgent() {
            return Headers.userAgent();
        }
    }

    public interface UserContainer {
        String id();

        String name();

        String state();
    }

    public interface PropertyContainer {
        String deviceId();
    }
}
