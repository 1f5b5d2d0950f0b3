package cn.m4399.operate;

/**
 * A step of the status pages that ends in one result on a listener.
 */
public interface PayTask {
    void execute(OpeResultListener listener);

    default void start(OpeResultListener listener) {
        execute(listener);
    }
}
