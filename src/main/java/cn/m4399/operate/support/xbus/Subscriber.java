package cn.m4399.operate.support.xbus;

public interface Subscriber {
    void onEvent(XEvent event);
}
