package cn.m4399.operate.extension.fab;

/**
 * Whether the ball is closed: no user signed in, or no activity to show it on. Set by
 * {@link FabController}; closed until the first ball is made.
 */
public class FabStatus {
    private static boolean closed = true;

    public static boolean isClosed() {
        return closed;
    }

    static void setClosed(boolean closed) {
        FabStatus.closed = closed;
    }
}
