package cn.m4399.operate.support.data;

/**
 * A value fetched on the calling thread and kept for a time.
 */
public abstract class TimedDataSync<T> {
    private final long ttlMillis;
    private T data;
    private long fetchedAt;

    public TimedDataSync(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    protected abstract T fetch();

    public synchronized T get() {
        long now = System.currentTimeMillis();
        if (data == null || now - fetchedAt > ttlMillis) {
            data = fetch();
            fetchedAt = now;
        }
        return data;
    }
}
