/*
 * Finish callback that ignores its result and opens the bubble's game through its BubbleCallback's
 * manager, passing the activity and game that BubbleCallback holds.
 */
package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

// Opens the bubble's game entity when finished.
class GameEntityCloseListener implements AlListener<Void> {
    final BubbleCallback callback;

    GameEntityCloseListener(BubbleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished(AlResult<Void> result) {
        callback.manager.openGameEntity(callback.activity, callback.bubble.game);
    }
}
