package cn.m4399.operate.support.xbus;

import java.util.ArrayList;
import java.util.List;

/**
 * An event waiting to be delivered to a subscription; instances are pooled.
 */
final class PendingPost {
    private static final List<PendingPost> pool = new ArrayList<>();

    XEvent event;
    Subscription subscription;
    PendingPost next;

    private PendingPost(XEvent event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    static PendingPost obtain(Subscription subscription, XEvent event) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                PendingPost pendingPost = pool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        return new PendingPost(event, subscription);
    }

    static void release(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.subscription = null;
        pendingPost.next = null;
        synchronized (pool) {
            // Keeps the pool from growing without bound.
            if (pool.size() < 10000) {
                pool.add(pendingPost);
            }
        }
    }
}
