package cn.m4399.operate.heartbeat.anti;

// The broadcast sent before an anti-addiction announcement shows, for other SDK dialogs to close.
public final class CloseDialog {
    public static final String ACTION_CLOSE = "cn.m4399.operate.heartbeat.anti.CLOSE_DIALOG";
}
