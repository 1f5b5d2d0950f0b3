package cn.m4399.operate;

/**
 * Lets a BackgroundTask report how far it has got, as a fraction from 0 to 1.
 */
public interface ProgressReporter {
    void report(float progress);
}
