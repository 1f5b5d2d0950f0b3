package cn.m4399.operate.support.xbus;

interface Poster {
    void enqueue(Subscription subscription, XEvent event);
}
