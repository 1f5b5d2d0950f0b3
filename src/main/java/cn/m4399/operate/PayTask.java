package cn.m4399.operate;

/**
 * A step of the pay flow that ends with one result on an OpeResultListener.
 */
public interface PayTask {
    void execute(OpeResultListener listener);

    default void start(OpeResultListener listener) {
        execute(listener);
    }
}
