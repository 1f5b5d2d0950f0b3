package cn.m4399.operate.support.xbus.toolbox;

/**
 * A UI whose showing is queued by priority through {@link XState}: its states are keyed by its
 * class, and its subscribers listen on {@code new XEventTag(uiClass, id)}.
 */
public interface StatefulUI {
}
