/*
 * Clips media by building FFmpeg argument arrays and running them as FfmpegTask jobs on one
 * TaskRunner; clip re-encodes and fastClip copies streams. Each run gets a
 * SpeedPreferenceProvider, which supplies the progress range from a stored speed and the file size
 * and saves a new speed after a successful run. ClipCallback hears progress, plus one finish call
 * for cancel, success or error.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.support.persist.SdkPreference;

import java.io.File;

/**
 * Fast clip media with FFmpeg commands.
 */
public class VideoEditor {
    private final TaskRunner taskQueue;

    /**
     * Runs one task at a time by default.
     */
    public VideoEditor() {
        this(1);
    }

    public VideoEditor(int maxTasks) {
        taskQueue = new TaskRunner(maxTasks);
    }

    /**
     * Remembers a speed per operation: the key is the prefix plus clip or fast_clip, and the
     * speed, in bytes per millisecond, is stored in SdkPreference.
     */
    private static class SpeedPreferenceProvider implements FfmpegTask.ProgressRange {
        private static final String keyPrefix = "video_edit_fun_speed_";
        /**
         * Serves as the speed until a successful run of that operation has stored one.
         */
        private static final float defaultSpeed = 1024f;
        private final String key;
        private final float fileSize;

        public SpeedPreferenceProvider(@NonNull String from, @NonNull String file) {
            key = keyPrefix + from;
            // File.length() gives 0 for a missing file, so the range maximum and any computed
            // speed are then 0.
            fileSize = new File(file).length();
        }

        @Override
        public float getMin() {
            return SdkPreference.get(key, defaultSpeed);
        }

        @Override
        public float getMax() {
            return fileSize;
        }

        public void updateSpeed(long elapsedMs) {
            // Float division: a 10,485,760-byte file done in 5,000 ms stores 2097.152, and an
            // elapsedMs of 0 gives Infinity rather than an exception.
            float speed = fileSize / elapsedMs;
            SdkPreference.set(key, speed);
        }
    }

    @NonNull
    private FfmpegTask runTask(@NonNull String[] cmd,
                               @NonNull final SpeedPreferenceProvider progressProvider,
                               @Nullable final ClipCallback callback) {
        FfmpegTask ffmpegTask = new FfmpegTask(cmd, progressProvider);
        ffmpegTask.execute(taskQueue, new TaskListener<ClipResult>() {
            @Override
            public void onCancel() {
                // A cancelled clip ends like a failed one, so its caller is answered.
                if (null != callback) {
                    callback.onFinish(false, "cancelled");
                }
            }

            @Override
            public void onProgress(float percent) {
                if (null != callback) {
                    callback.onProgress(percent);
                }
            }

            @Override
            public void onSuccess(@NonNull ClipResult result) {
                // Only exit code 0 counts as success, and only then is the speed updated, so
                // failed runs never change the stored speed.
                boolean success = 0 == result.code;
                if (success) {
                    progressProvider.updateSpeed(result.costTime);
                }
                if (null != callback) {
                    callback.onFinish(success, result.message);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
                FileUtils.logger.e(error.getMessage());
                if (null != callback) {
                    callback.onFinish(false, error.getMessage());
                }
            }
        });

        return ffmpegTask;
    }

    @NonNull
    public FfmpegTask clip(@NonNull String sourceFile, long startTimeMs, long durationMs,
                           @NonNull String targetFile, @Nullable ClipCallback callback) {
        // Re-encodes on a single thread with libopenh264 video and AAC audio. The forced keyframe
        // expression places a keyframe each time t reaches the next multiple of 5 seconds. The
        // target file is added last, after the options that apply to it.
        String[] cmd = new FfmpegCommand().setInput(sourceFile)
                .setStartTime(startTimeMs)
                .setDuration(durationMs)
                .setThreads(1)
                .setVideoCodec("libopenh264")
                .setForceKeyFrames("expr:gte(t,n_forced*5)")
                .setVsync("vfr")
                .setAudioCodec("aac")
                .enableOverwrite()
                .addRawArg(targetFile)
                .toArray();

        return runTask(cmd, new SpeedPreferenceProvider("clip", sourceFile), callback);
    }

    public void cancel() {
        // Shuts down the shared runner, so it affects every task queued on this editor, not just
        // one clip.
        taskQueue.shutdown();
    }

    /**
     * Fast clip video and audio without re-encode.
     *
     * @param sourceFile The file to be clipped.
     * @param startTime  Start time of clip in millisecond.
     * @param duration   How long it will last of the clip in millisecond.
     * @param targetFile The target file to save the clip.
     * @param callback   The callback listener when task has finished, canceled, or progress-changed.
     * @return Task of ffmpeg.
     */
    @NonNull
    public FfmpegTask fastClip(@NonNull String sourceFile, long startTime, long duration,
                               @NonNull String targetFile, @Nullable ClipCallback callback) {
        String[] cmd = new FfmpegCommand().setInput(sourceFile)
                .setStartTime(startTime)
                .setDuration(duration)
                .setVideoCodec("copy")
                .setAudioCodec("copy")
                .enableOverwrite()
                .addRawArg(targetFile)
                .toArray();

        return runTask(cmd, new SpeedPreferenceProvider("fast_clip", sourceFile), callback);
    }
}
