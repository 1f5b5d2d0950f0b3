package cn.m4399.operate;

import androidx.annotation.Nullable;

public interface ClipCallback {
    void onStart();

    /**
     * 接收进度更新。
     *
     * @param percent 当前进度。
     */
    void onProgress(float percent);

    /**
     * 任务结束时调用。
     *
     * @param success 任务是否成功。
     * @param message 任务的辅助信息。
     */
    void onFinish(boolean success, @Nullable String message);

}
