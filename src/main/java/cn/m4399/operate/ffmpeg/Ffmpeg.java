package cn.m4399.operate.ffmpeg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ffmpeg commands. The codec itself is the ffmpeg program that org.bytedeco:ffmpeg ships for
 * the host (Arm or x86); each exec starts it as a process with the given arguments and its log
 * going to logPath, and names it by a positive id for waitFor and cancel.
 */
public class Ffmpeg {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Process> PROCESSES = new ConcurrentHashMap<>();
    private static String program;

    /**
     * Unpacks the program once; null when the package has none for this machine.
     */
    @Nullable
    public static synchronized String load() {
        if (program == null) {
            try {
                program = org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return program;
    }

    /**
     * Starts the command and returns its id, or -1 when it cannot start.
     */
    public static int exec(@NonNull String[] args, @Nullable String logPath) {
        String ffmpeg = load();
        if (ffmpeg == null) {
            return -1;
        }
        List<String> command = new ArrayList<>();
        command.add(ffmpeg);
        command.add("-nostdin");
        for (String arg : args) {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.redirectOutput(logPath != null ? ProcessBuilder.Redirect.appendTo(new File(logPath))
                : ProcessBuilder.Redirect.DISCARD);
        try {
            int id = NEXT_ID.getAndIncrement();
            PROCESSES.put(id, builder.start());
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Waits for the command to end and returns its exit code; -1 for an unknown id.
     */
    public static int waitFor(int id) {
        Process process = PROCESSES.get(id);
        if (process == null) {
            return -1;
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            return -1;
        } finally {
            PROCESSES.remove(id);
        }
    }

    // ffmpeg finishes its whole run after a plain SIGTERM, so the process is killed.
    public static void cancel(int id) {
        Process process = PROCESSES.get(id);
        if (process != null) {
            process.destroyForcibly();
        }
    }
}
