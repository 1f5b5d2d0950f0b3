package cn.m4399.operate;

/**
 * Result callback of the public API: a result code (0 for success) and its message.
 */
public interface OpeResultListener {
    void onResult(int code, String message);
}
