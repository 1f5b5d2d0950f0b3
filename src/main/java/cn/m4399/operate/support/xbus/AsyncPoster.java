package cn.m4399.operate.support.xbus;

/**
 * Delivers every event in an executor task of its own.
 */
final class AsyncPoster implements Runnable, Poster {
    private final PendingPostQueue queue = new PendingPostQueue();

    @Override
    public void enqueue(Subscription subscription, XEvent event) {
        queue.offer(PendingPost.obtain(subscription, event));
        XBus.singleton().executor.execute(this);
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        if (pendingPost != null) {
            XBus.singleton().handlePendingPost(pendingPost);
        }
    }
}
