package com.reyun.game.utils;

import android.content.Context;

import com.reyun.game.sdk.ModuleName;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A module's thread for the work that follows a login.
 */
public class ThreadManager {
    private static final Map<ModuleName, ThreadManager> managers = new EnumMap<>(ModuleName.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "reyun-login");
        t.setDaemon(true);
        return t;
    });

    public static synchronized ThreadManager getManager(ModuleName module) {
        ThreadManager manager = managers.get(module);
        if (manager == null) {
            manager = new ThreadManager();
            managers.put(module, manager);
        }
        return manager;
    }

    /** Runs the login's follow-up off the caller's thread. */
    public void login(Context context, Runnable callback) {
        executor.execute(callback);
    }
}
