package cn.m4399.operate;

import java.util.LinkedList;

/**
 * The banners waiting while another one shows, in the order they asked to show.
 */
class BannerQueue {
    private static final BannerQueue INSTANCE = new BannerQueue();
    private final LinkedList<BannerBuilder> queue = new LinkedList<>();

    static BannerQueue getInstance() {
        return INSTANCE;
    }

    synchronized void offer(BannerBuilder banner) {
        queue.offer(banner);
    }

    // The next banner, or null when none waits.
    synchronized BannerBuilder poll() {
        return queue.poll();
    }

    synchronized void clear() {
        queue.clear();
    }
}
