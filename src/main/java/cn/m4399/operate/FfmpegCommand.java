/*
 * Builds an ffmpeg argument list step by step: each setter appends its flag and value in call
 * order and returns the same builder for chaining, and toArray copies the list into a string array
 * for the caller to run. clearArgs empties it for reuse.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FfmpegCommand {
    /**
     * Order is call order; nothing checks for duplicate or conflicting flags.
     */
    private final List<String> args = new ArrayList<>();

    private String formatDuration(long millTime) {
        // Time values are given in milliseconds with an "ms" suffix, e.g. 500 becomes "500ms".
        return "" + millTime + "ms";
    }

    /**
     * 设置帧的比率，用于：-r 30
     *
     * @param fps 帧的比率
     */
    @NonNull
    public FfmpegCommand setFrameRate(float fps) {
        args.add("-r");
        // Float.toString writes 30f as "30.0".
        args.add(Float.toString(fps));
        return this;
    }

    /**
     * 设置线程的数量，用于：-threads 1
     *
     * @param count 线程的数量
     */
    @NonNull
    public FfmpegCommand setThreads(int count) {
        args.add("-threads");
        args.add(Integer.toString(count));
        return this;
    }

    /**
     * 设置图片或视频的尺寸，用于：-s 640x480
     *
     * @param width  宽度
     * @param height 高度
     */
    @NonNull
    public FfmpegCommand setSize(int width, int height) {
        args.add("-s");
        // e.g. 640 and 480 give the single token "640x480".
        args.add(width + "x" + height);
        return this;
    }

    /**
     * 设置视频的时长/目标致视频的时长，用于：-t 500ms
     *
     * @param millTime 时间（毫秒）
     */
    @NonNull
    public FfmpegCommand setDuration(long millTime) {
        args.add("-t");
        args.add(formatDuration(millTime));
        return this;
    }

    /**
     * 添加自定义参数
     *
     * @param arg 自定义参数
     */
    @NonNull
    public FfmpegCommand addArg(@NonNull String arg) {
        // Appends one token as is, the same as addRawArg; a value with spaces stays one argument.
        args.add(arg);
        return this;
    }

    /**
     * 将所有的参数转换成数组
     *
     * @return 参数数组
     */
    @NonNull
    public String[] toArray() {
        // Later builder calls do not change an array already returned.
        return args.toArray(new String[]{});
    }

    /**
     * 指定音频的编码器/解码器，用于：-acodec mp3
     *
     * @param codec 编码器或解码器
     */
    @NonNull
    public FfmpegCommand setAudioCodec(@NonNull String codec) {
        args.add("-acodec");
        args.add(codec);
        return this;
    }

    /**
     * 清空所有的配置参数
     */
    public void clearArgs() {
        args.clear();
    }

    /**
     * 开启覆写模式，把已存在的同名文件进行覆盖，用于：-y
     */
    @NonNull
    public FfmpegCommand enableOverwrite() {
        args.add("-y");
        return this;
    }

    /**
     * 设置开始时间，用于：-ss 500ms
     */
    @NonNull
    public FfmpegCommand setStartTime(long millTime) {
        args.add("-ss");
        // Uses the same millisecond format as setDuration, e.g. 1500 gives "-ss 1500ms".
        args.add(formatDuration(millTime));
        return this;
    }

    /**
     * 设置强制关键帧，用于：-force_key_frames 10
     */
    @NonNull
    public FfmpegCommand setForceKeyFrames(@NonNull String keyFrames) {
        args.add("-force_key_frames");
        args.add(keyFrames);
        return this;
    }

    /**
     * 设置输出文件的格式，用于：-f gif
     *
     * @param format 格式
     */
    @NonNull
    public FfmpegCommand setFormat(@NonNull String format) {
        args.add("-f");
        args.add(format);
        return this;
    }

    /**
     * 指定输入文件，用于：-i input.mp4
     *
     * @param path 文件的路径
     */
    @NonNull
    public FfmpegCommand setInput(@NonNull String path) {
        args.add("-i");
        args.add(path);
        return this;
    }

    /**
     * 添加其他的 Ffmpeg 命令原始参数
     *
     * @param arg 其他 Ffmpeg 命令原始参数
     */
    @NonNull
    public FfmpegCommand addRawArg(@NonNull String arg) {
        args.add(arg);
        return this;
    }

    /**
     * 设置视频的编码器/解码器，用于：-vcodec libx264
     *
     * @param codec 编码器或解码器
     */
    @NonNull
    public FfmpegCommand setVideoCodec(@NonNull String codec) {
        args.add("-vcodec");
        args.add(codec);
        return this;
    }

    /**
     * 设置视频同步模式，用于：-vsync 0
     *
     * @param mode 视频同步模式
     */
    @NonNull
    public FfmpegCommand setVsync(@NonNull String mode) {
        args.add("-vsync");
        args.add(mode);
        return this;
    }
}
