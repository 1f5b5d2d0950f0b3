package com.reyun.game.sdk;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread per module; its tasks run one after another, in order.
 */
class TaskRunner {
    private static final Map<ModuleName, TaskRunner> runners = new EnumMap<>(ModuleName.class);
    private final ScheduledExecutorService executor;

    private TaskRunner(final ModuleName name) {
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "reyun-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    static synchronized TaskRunner getRunner(ModuleName name) {
        TaskRunner runner = runners.get(name);
        if (runner == null) {
            runner = new TaskRunner(name);
            runners.put(name, runner);
        }
        return runner;
    }

    void post(Runnable task) {
        postDelayed(task, 0);
    }

    void postDelayed(final Runnable task, long delayMs) {
        executor.schedule(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace(); // one failed task must not stop the runner
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
