package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

/**
 * Waits for n results and then calls onResult once: code 0 when all succeeded, else the code and
 * message of the first failure.
 */
public abstract class ResultCollector {
    private int left;
    private AlResult<?> failure;

    public ResultCollector(int n) {
        left = n;
    }

    public synchronized void collect(AlResult<?> result) {
        if (failure == null && !result.success()) {
            failure = result;
        }
        if (--left == 0) {
            if (failure == null) {
                onResult(0, result.message());
            } else {
                onResult(failure.code(), failure.message());
            }
        }
    }

    protected abstract void onResult(int code, String message);
}
