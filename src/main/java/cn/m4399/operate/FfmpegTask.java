/*
 * Runs one ffmpeg command on the thread that calls execute and blocks until it ends, while a
 * simulated progress bar advances on the main thread. execute creates a temp log, starts the
 * simulator, launches and waits for the command, and logs the log's contents. It then stops the
 * simulator and returns the exit result, elapsed milliseconds and log path. execId is shared with
 * cancelTask, which another thread may call while execute waits.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.ffmpeg.Ffmpeg;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkFileIO;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FfmpegTask extends BackgroundTask<ClipResult> {
    private final String[] commandArgs;
    private final ProgressRange progressRange;
    /**
     * Holds the value from Ffmpeg.exec. Only a positive value is used for waitFor and cancel.
     * Volatile: cancelTask reads it on another thread than the one running execute.
     */
    private volatile int execId;

    public FfmpegTask(@NonNull String[] args, @NonNull ProgressRange progressRange) {
        commandArgs = args;
        this.progressRange = progressRange;
    }

    @NonNull
    private File getTempDir() {
        // Created under the app's private files dir if missing. Log files placed in it are not
        // deleted here.
        File tmp = new File(AlContext.appContext().getFilesDir(), "m4399_temp");
        SdkFileIO.mkdirsIfNeed(tmp);
        return tmp;
    }

    /**
     * Returns null if the temp file cannot be created, and execute then skips reading the log.
     */
    @Nullable
    private String createLogFile() {
        String logPath = null;
        try {
            File tmp = File.createTempFile("ffmpeg_cmd_", ".log", getTempDir());
            logPath = tmp.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logPath;
    }

    /**
     * 取消正在执行的任务。
     */
    public void cancelTask() {
        // Until Ffmpeg.exec has returned, execId is still 0, so an early cancel request is
        // ignored.
        if (execId > 0) {
            Ffmpeg.cancel(execId);
        }
    }

    @NonNull
    @Override
    protected ClipResult execute(@NonNull ProgressReporter reporter) {
        long start = SystemClock.elapsedRealtime();
        String logPath = createLogFile();
        // The range gives the speed (getMin(), bytes per ms) and the size (getMax(), bytes), so
        // the run should take size / speed ms; progress is the elapsed share of that.
        ProgressSimulator progressSimulator = new ProgressSimulator(
                progressRange.getMax() / progressRange.getMin(),
                1f,
                reporter);
        progressSimulator.start();

        execId = Ffmpeg.exec(commandArgs, logPath);

        // Stays -1 when exec gave no positive id, in which case waitFor is never called.
        int result = -1;
        if (execId > 0) {
            result = Ffmpeg.waitFor(execId);
        }

        if (logPath != null) {
            String metadata = SdkFileIO.read(logPath);
            FileUtils.logger.d(metadata);
        }
        // Stopped only after waitFor returns, so progress keeps moving for the whole run. stop
        // only clears the flag, and a ticker already posted returns at its next run.
        progressSimulator.stop();

        long elapsed = SystemClock.elapsedRealtime() - start;
        FileUtils.logger.d("duration:{0}", elapsed);
        return new ClipResult(result, elapsed, logPath);
    }

    public interface ProgressRange {
        float getMax();

        float getMin();
    }

    protected static class ProgressSimulator {
        private static final float PHASE_ONE_LIMIT = 0.94f; // 第一阶段按时间匀速推进的上限
        private static final float PHASE_TWO_LIMIT = 0.99f; // 第二阶段缓慢推进的上限
        /**
         * Added once per frame in phase two. Going from 0.94 to 0.99 takes about 0.05 / 0.0000275
         * ≈ 1818 frames, roughly 60 s at 33 ms each.
         */
        private static final float PHASE_TWO_STEP = 2.7500006e-05F;
        /**
         * Integer division gives 33 ms between frames, about 30 per second.
         */
        private static final long FRAME_DELAY_MS = 1000 / 30L;
        private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

        /**
         * Set and cleared on the worker thread, read by the tickers on the main thread.
         */
        private final AtomicBoolean running = new AtomicBoolean(false);

        private final float estimatedDuration;
        private final float progressScale;
        private final ProgressReporter listener;

        public ProgressSimulator(float estimatedDuration, float progressScale,
                                 @NonNull ProgressReporter listener) {
            this.estimatedDuration = estimatedDuration;
            this.progressScale = progressScale;
            this.listener = listener;
        }

        public void start() {
            running.set(true);
            // Chains three stages. TimedTicker runs phase one and hands its last value to a
            // StepTicker, which runs at once for phase two. A NoopTicker then ends the chain. Each
            // stage starts only when the previous one passes its limit.
            TimedTicker ticker = new TimedTicker(new ProgressCallback() {
                @Override
                public void onProgress(float progress) {
                    new StepTicker(new ProgressCallback() {
                        @Override
                        public void onProgress(float progress) {
                            new NoopTicker(null).run();
                        }
                    }, progress).run();
                }
            });
            MAIN_HANDLER.post(ticker);
        }

        public void stop() {
            running.set(false);
        }

        private class TimedTicker extends BaseTicker {
            /**
             * Taken when start builds the ticker, not at its first run on the main thread.
             */
            final long startTime = SystemClock.elapsedRealtime();

            public TimedTicker(@Nullable ProgressCallback callback) {
                super(callback);
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }

                long elapsed = SystemClock.elapsedRealtime() - startTime;
                float progress = (float) elapsed * progressScale / estimatedDuration;
                if (progress <= PHASE_ONE_LIMIT) {
                    listener.report(progress);
                    // 下一帧继续刷新进度
                    MAIN_HANDLER.postDelayed(this, FRAME_DELAY_MS);
                } else {
                    // Passes exactly 0.94 rather than the overshooting value, so phase two starts
                    // there with no jump. The overshoot is never reported.
                    notifyProgress(PHASE_ONE_LIMIT);
                }
            }
        }

        private class StepTicker extends BaseTicker {
            float progress;

            public StepTicker(@Nullable ProgressCallback callback, float progress) {
                super(callback);
                this.progress = progress;
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }

                progress += PHASE_TWO_STEP;
                // The value past 0.99 goes only to the callback, so the listener's last report is
                // at most 0.99.
                if (progress <= PHASE_TWO_LIMIT) {
                    listener.report(progress);
                    // 下一帧继续刷新进度
                    MAIN_HANDLER.postDelayed(this, FRAME_DELAY_MS);
                } else {
                    notifyProgress(progress);
                }
            }
        }

        private static class NoopTicker extends BaseTicker {
            public NoopTicker(@Nullable ProgressCallback callback) {
                super(callback);
            }

            @Override
            public void run() {
                // noop
            }
        }

        private abstract static class BaseTicker implements Runnable {
            private final ProgressCallback callback;

            public BaseTicker(@Nullable ProgressCallback callback) {
                this.callback = callback;
            }

            /**
             * A null callback makes this a no-op.
             */
            protected void notifyProgress(float progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        }

        private interface ProgressCallback {
            void onProgress(float progress);
        }
    }
}
