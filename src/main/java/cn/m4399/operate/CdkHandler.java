package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;

/**
 * One run of the activation gate (TaskStarter): start checks, the listener hears OK or BAD,
 * cancel closes what the run shows.
 */
public interface CdkHandler {
    void start();

    void setListener(AlListener<Void> listener);

    void cancel();
}
