package cn.m4399.operate;

/**
 * What a retry handler runs when the user asks to try again.
 */
public interface RetryAction {
    void retry();
}
