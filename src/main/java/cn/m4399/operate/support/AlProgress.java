package cn.m4399.operate.support;

/**
 * A listener that is also told when the job starts and how far it has got.
 */
public interface AlProgress<T> extends AlListener<T> {
    void onStart();

    void onProgress(long... values);
}
