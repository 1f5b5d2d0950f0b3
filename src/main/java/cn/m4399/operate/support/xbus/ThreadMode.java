package cn.m4399.operate.support.xbus;

/**
 * The thread a subscriber is called on.
 */
public enum ThreadMode {
    // The posting thread, at once.
    POSTING,
    // The main thread: at once when posted there, else queued to it.
    MAIN,
    // The main thread, always queued, so in posting order after the post returns.
    MAIN_ORDERED,
    // One background thread, in order: queued when posted on the main thread, else at once.
    BACKGROUND,
    // A pool thread of its own for every event.
    ASYNC
}
