/*
 * Turns touch events on the floating ball into taps, long presses, drags and edge snaps, and works
 * out how the ball should look when pressed against a screen edge. handleTouch() passes every
 * event to a GestureDetector first; once a tap is reported, the rest of that gesture is consumed
 * without moving the ball. Moves past the touch slop drag the host, and release sets snapPending
 * and asks FabEdgeScroller to settle. When that scroll ends, onScrollFinished() saves the position
 * once. The host calls computeEdgeSnap() after each move and reads edgeState, scrollOffset and
 * animFraction from it.
 */
package cn.m4399.operate.extension.fab;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.SdkProvider;

class FabTouchHandler implements FabEdgeScroller.ScrollCallback {
    /**
     * Static, so every handler uses the slop read by the most recently built one.
     */
    private static int touchSlop;
    private final int side;
    private final GestureDetector gestureDetector;
    private final FabHost host;
    private final FabEdgeScroller scroller;
    private int lastRawX;
    private int lastRawY;
    private boolean blocked;
    int downX;
    int downY;
    private boolean tapped;
    private boolean snapPending;
    /**
     * Last edge computed by computeEdgeSnap: 1 left, 2 right, 3 top, 4 bottom, the same numbering
     * the scroller uses.
     */
    int edgeState = 1;
    int scrollOffset;
    float animFraction;

    FabTouchHandler(final FabHost host, int side) {
        this.side = side;
        this.host = host;
        scroller = new FabEdgeScroller(host, this);
        touchSlop = ViewConfiguration.get(host.getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(host.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                host.onTap();
                tapped = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                host.onLongPress();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    private boolean isOutsideInner() {
        int x = host.getPosX();
        int y = host.getPosY();
        int availableW = host.getBallSize() / 4;
        return x < -availableW
                || x > host.getScreenWidth() - (availableW * 3)
                || y < -availableW
                || y > host.getScreenHeight() - (availableW * 3);
    }

    /**
     * True once the position is more than half a ball beyond any screen edge; drag moves are not
     * applied while it holds.
     */
    private boolean isFarOutside() {
        int x = host.getPosX();
        int y = host.getPosY();
        int availableW = host.getBallSize() / 2;
        return x < -availableW
                || x > host.getScreenWidth() + availableW
                || y < -availableW
                || y > host.getScreenHeight() + availableW;
    }

    @Override
    public void onScrollFinished() {
        // Only a scroll started by a finger release saves the position; settles started by show,
        // refresh, screen changes or blocked drags do not.
        if (snapPending) {
            if (SdkProvider.getInstance().getFabController().savePosition()) {
                host.onScrollEnd();
            }
            snapPending = false;
        }
    }

    void computeEdgeSnap(int x, int y) {
        int ballSize = host.getBallSize();
        float half = ballSize >> 1;
        scrollOffset = 0;
        animFraction = 0f;

        // Checked in order, so corners count as top or bottom before left or right; if no branch
        // matches, edgeState keeps its last value while the offset and fraction stay 0.
        if (y <= 0) {
            edgeState = 3;
            float max = (side == 0) ? 180F : 120F;
            // Example with a 120 px ball (half 60) and side 0: y -30 gives diff -30*180/60 = -90
            // and animFraction 0.5.
            int diff = (int) (y * max / half);
            scrollOffset = diff;
            animFraction = Math.abs(((float) diff) / max);
        } else if (y >= host.getScreenHeight() - ballSize) {
            edgeState = 4;
            animFraction = (float) (y - host.getScreenHeight() + ballSize) / half;
            // The offset is 60 once the ball is more than 2 px past the bottom limit, otherwise 0.
            scrollOffset = y - 2 > host.getScreenHeight() - ballSize ? 60 : 0;
        } else if (x <= 0 && y < host.getScreenHeight() * 5 / 6) {
            edgeState = 1;
            float max = 90;
            if (side != 0) {
                if (side == 1) {
                    max = -30.0f;
                } else {
                    max = 30.0f;
                }
            }
            // With side 0 and a 120 px ball, x -60 gives diff 60*90/60 = 90 and animFraction 1.
            int diff = (int) (-x * max / half);
            scrollOffset = diff;
            animFraction = Math.abs(((float) diff) / max);
        } else if (x >= host.getScreenWidth() - ballSize) {
            edgeState = 2;
            float max = 90;
            if (side != 0 && x - 2 > host.getScreenWidth() - ballSize) {
                max = 110;
            }
            int diff = (int) ((x - host.getScreenWidth() + ballSize) * -max / half);
            scrollOffset = diff;
            animFraction = (float) (x - host.getScreenWidth() + ballSize) / half;
        }
    }

    void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            // Halts any snap or pending auto-hide so the ball stays under the finger, and full
            // opacity is restored just below.
            scroller.stopScroll();
            host.setTouchable(false);

            this.lastRawX = x;
            lastRawY = y;
            downX = lastRawX;
            downY = lastRawY;

            // 必须重置
            tapped = false;

            // 总是强制设置为完全不透明
            host.setBallAlpha(255);
        }
        gestureDetector.onTouchEvent(event);
        // A recognised tap ends handling here, so neither blocked handling nor the snap on release
        // runs for that gesture.
        if (tapped) {
            return true;
        }

        // While blocked, the ball never follows the finger; each event past the slop from the down
        // point settles it and reports dragging again.
        if (blocked) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            float d = Math.max(Math.abs(dx), Math.abs(dy));
            if (d > touchSlop) {
                snapToEdge();
                host.setDragging(host.getContext(), true);
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int offsetX;
            int offsetY;
            int curRawX = (int) event.getRawX();
            int curRawY = (int) event.getRawY();
            // Offsets are per event and lastRaw is updated even when no move is applied, so the
            // ball does not jump by the distance covered inside the slop. For example, with slop 8
            // and 5 px steps, the first step is never applied.
            offsetX = curRawX - lastRawX;
            offsetY = curRawY - lastRawY;
            lastRawX = curRawX;
            lastRawY = curRawY;
            int dx = curRawX - downX;
            int dy = curRawY - downY;
            int d = Math.max(Math.abs(dx), Math.abs(dy));
            if (!(d <= touchSlop || isFarOutside())) {
                host.moveBy(offsetX, offsetY);
                int x = host.getPosX();
                int y = host.getPosY();
                host.notifyMoved(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Set before settle() so that onScrollFinished() knows this scroll came from a
            // release.
            snapPending = true;
            host.setDragging(host.getContext(), false);
            snapToEdge();
        }
        return true;
    }

    void snapToEdge() {
        scroller.settle();
    }

    void restoreAlpha() {
        host.setBallAlpha(255);
    }

    boolean isAtEdge() {
        // In portrait the ball counts as docked only on the bottom edge, and in landscape only on
        // the right edge.
        if (OperateCenter.getInstance().getConfig().isPortrait()) {
            return edgeState == 4;
        }
        return edgeState == 2;
    }

    void cancelSnap() {
        scroller.cancel();
    }
}
