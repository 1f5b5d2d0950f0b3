/*
 * Lists what the touch handler and edge scroller need from the floating ball: its position, ball
 * and screen size, opacity, touchability, gesture and drag notifications, and posting of runnables
 * for frame-by-frame animation.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;

interface FabHost {
    void onScrollEnd();

    void setBallAlpha(int alpha);

    void moveBy(int offsetX, int offsetY);

    void setDragging(Context context, boolean dragging);

    void setTouchable(boolean touchable);

    int getScreenHeight();

    void notifyMoved(int x, int y);

    int getPosX();

    int getPosY();

    int getScreenWidth();

    void onTap();

    void onDragEnd();

    void onLongPress();

    int getBallSize();

    Context getContext();

    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long duration);

    boolean removeCallbacks(Runnable runnable);
}
