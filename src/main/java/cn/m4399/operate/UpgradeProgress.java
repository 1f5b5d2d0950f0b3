package cn.m4399.operate;

/**
 * Progress of a download or upgrade: started, bytes so far (and the total), then the result code,
 * its message and data (0 for success).
 */
public interface UpgradeProgress<T> {
    void onStart();

    void onProgress(long... progress);

    void onFinished(int code, String message, T data);
}
