package cn.m4399.operate.support.xbus;

/**
 * Delivers on one executor thread at a time, in order. The thread waits a second for more events
 * before it ends.
 */
final class BackgroundPoster implements Runnable, Poster {
    private final PendingPostQueue queue = new PendingPostQueue();
    private volatile boolean executorRunning;

    @Override
    public void enqueue(Subscription subscription, XEvent event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.offer(pendingPost);
            if (!executorRunning) {
                executorRunning = true;
                XBus.singleton().executor.execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                PendingPost pendingPost = queue.poll(1000);
                if (pendingPost == null) {
                    synchronized (this) {
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            executorRunning = false;
                            return;
                        }
                    }
                }
                XBus.singleton().handlePendingPost(pendingPost);
            }
        } catch (InterruptedException e) {
            executorRunning = false;
        }
    }
}
