package cn.m4399.operate.support.xbus;

/** Queue of {@link PendingPost}s, linked through their next references */
final class PendingPostQueue {
    private PendingPost head;
    private PendingPost tail;

    // Removes and returns the head of the queue, or null if it is empty.
    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    // Same as poll(), but first waits up to maxMillisToWait if the queue is empty.
    synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        // Waits at most once, so this can return null after a timeout, a spurious wakeup, or a
        // notify that another consumer won.
        if (head == null) {
            wait(maxMillisToWait);
        }
        return poll();
    }

    // Appends a pending post to the tail of the queue and wakes waiting threads.
    synchronized void offer(PendingPost pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else if (head == null) {
            // A one-element queue has head and tail on the same post.
            tail = head = pendingPost;
        } else {
            // Head and tail must be both null or both set.
            throw new IllegalStateException("Head present, but no tail");
        }
        // Wakes every thread blocked in poll(int).
        notifyAll();
    }
}
