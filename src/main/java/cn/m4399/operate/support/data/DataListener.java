package cn.m4399.operate.support.data;

/**
 * Answer of a data request: a code (0 for success), a message and the data.
 */
public interface DataListener<T> {
    void onFinished(int code, String message, T data);
}
