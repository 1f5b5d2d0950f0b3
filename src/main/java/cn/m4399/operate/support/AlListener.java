package cn.m4399.operate.support;

/**
 * Callback of an asynchronous job, answered once with its result.
 */
public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
