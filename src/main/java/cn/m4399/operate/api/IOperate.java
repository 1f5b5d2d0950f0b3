package cn.m4399.operate.api;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;

/**
 * What an implementation loaded by the dll package offers in place of the built-in flows.
 */
public interface IOperate {
    void shouldQuitGame(Activity activity, OperateCenter.OnQuitGameListener listener);
}
