package cn.m4399.operate;

/**
 * Repeats a page's status query until stopped.
 */
public class StatusLoader {
    private boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
