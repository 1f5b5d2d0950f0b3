package cn.m4399.operate.extension.fab;

/**
 * Types of {@link FabManager}: its listener, callback and states.
 */
class FabDefs {

    interface Listener {
        void onClick();
    }

    interface Callback {
        void onStateChanged(State state);
    }

    enum State {
        SHOWN, HIDDEN, CLOSED
    }
}
