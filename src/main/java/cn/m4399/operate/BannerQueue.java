package cn.m4399.operate;

import java.util.LinkedList;

/**
 * Banners waiting while another one is on screen, shown in the order they came.
 */
class BannerQueue {
    private static final BannerQueue instance = new BannerQueue();
    private final LinkedList<BannerBuilder> queue = new LinkedList<>();

    static BannerQueue getInstance() {
        return instance;
    }

    synchronized void offer(BannerBuilder banner) {
        queue.offer(banner);
    }

    synchronized BannerBuilder poll() {
        return queue.poll();
    }

    synchronized void clear() {
        queue.clear();
    }
}
