package cn.m4399.operate;

/**
 * Told by a pay status page when the pay status it waited for has moved on, so that its host
 * shows the page of the new status. (PayStatusPage's StatusPageHost is this type.)
 */
public interface PageCallback {
    void onReady();
}
