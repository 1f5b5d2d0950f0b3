package cn.m4399.operate;

import androidx.annotation.Nullable;

import cn.m4399.operate.support.persist.SdkFileIO;

/**
 * Outcome of one ffmpeg run: its exit code (0 is success), the time it took and, on failure, the
 * last line ffmpeg logged.
 */
public class ClipResult {
    public final int code;
    public final long costTime;
    @Nullable
    public final String message;

    public ClipResult(int code, long costTime, @Nullable String logPath) {
        this.code = code;
        this.costTime = costTime;
        this.message = code == 0 ? null : lastLine(logPath, "ffmpeg exit code " + code);
    }

    private static String lastLine(String logPath, String fallback) {
        String log = logPath == null ? null : SdkFileIO.read(logPath);
        if (log == null || log.trim().isEmpty()) {
            return fallback;
        }
        String[] lines = log.trim().split("\n");
        return lines[lines.length - 1].trim();
    }
}
