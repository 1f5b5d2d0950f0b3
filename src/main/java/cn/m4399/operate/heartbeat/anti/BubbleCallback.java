package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;

import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.support.AlResult;

// A bubble's tap: opens the game the bubble names.
class BubbleCallback {
    final AgaPopupManager manager;
    final Activity activity;
    final BubbleEntity bubble;

    BubbleCallback(AgaPopupManager manager, Activity activity, BubbleEntity bubble) {
        this.manager = manager;
        this.activity = activity;
        this.bubble = bubble;
    }

    void finish() {
        new GameEntityCloseListener(this).onFinished(new AlResult<Void>(AlResult.OK));
    }
}
