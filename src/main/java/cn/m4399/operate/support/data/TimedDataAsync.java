package cn.m4399.operate.support.data;

import cn.m4399.operate.support.ChainedMap;

/**
 * Data fetched asynchronously and kept for a time: within it, get answers from the kept data.
 */
public abstract class TimedDataAsync<T> {
    private final long ttlMillis;
    private T data;
    private long fetchedAt;

    public TimedDataAsync(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    protected abstract void fetch(ChainedMap<String, Object> params, DataListener<T> listener);

    // True without kept data or when it is older than the time to live.
    protected boolean needsRefresh() {
        return data == null || System.currentTimeMillis() - fetchedAt > ttlMillis;
    }

    public void get(ChainedMap<String, Object> params, final DataListener<T> listener) {
        if (!needsRefresh()) {
            listener.onFinished(0, "success", data);
            return;
        }
        fetch(params, new DataListener<T>() {
            @Override
            public void onFinished(int code, String message, T result) {
                // Only successful data is kept.
                if (code == 0 && result != null) {
                    data = result;
                    fetchedAt = System.currentTimeMillis();
                }
                listener.onFinished(code, message, result);
            }
        });
    }
}
