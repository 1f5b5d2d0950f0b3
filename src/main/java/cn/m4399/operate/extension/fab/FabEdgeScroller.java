/*
 * Moves the floating ball to the nearest screen edge after a drag or refresh, then after a pause
 * slides it half off that edge at lower opacity. settle() picks the edge and offset from the
 * host's position and size. startScroll() starts an android Scroller from the origin and posts
 * this runnable, and run() moves the host by the change since the last frame until the Scroller
 * ends. The isScrolling flag tells the two kinds of scroll apart when they finish: a settle scroll
 * schedules the half-out slide and notifies the callback, while the half-out scroll makes the ball
 * touchable again.
 */
package cn.m4399.operate.extension.fab;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;

class FabEdgeScroller implements Runnable {
    private static final int SNAP_DURATION = 100;
    private static final int AUTO_HIDE_DELAY = 3000;

    interface ScrollCallback {
        void onScrollFinished();
    }

    private final Scroller scroller;
    private final FabHost host;
    private final ScrollCallback callback;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            slideHalfOut();
        }
    };

    private int lastScrollX;
    private int lastScrollY;
    /**
     * Edge picked by the last settle(): 1 left, 2 right, 3 top, 4 bottom; slideHalfOut() pushes
     * the ball half a ball further out along it.
     */
    private int direction = 1;
    private boolean isDragging;
    private boolean isScrolling;

    FabEdgeScroller(FabHost host, ScrollCallback callback) {
        this.callback = callback;
        scroller = new Scroller(host.getContext(), new AccelerateDecelerateInterpolator());
        this.host = host;
    }

    private int computeDuration(int distance) {
        // 250 ms per 800 px, but never under SNAP_DURATION: a 1600 px move takes 500 ms, and a 200
        // px move computes 62 ms, which is raised to 100.
        return Math.max((int) (1.0f * Math.abs(distance) / 800 * 250), SNAP_DURATION);
    }

    private void slideHalfOut() {
        host.setBallAlpha(178);

        int viewH = host.getBallSize() / 2;
        switch (direction) {
            case 1:
                startScroll(0 - viewH, 0, SNAP_DURATION);
                break;
            case 2:
                startScroll(viewH, 0, SNAP_DURATION);
                break;
            case 3:
                startScroll(0, 0 - viewH, SNAP_DURATION);
                break;
            case 4:
                startScroll(0, viewH, SNAP_DURATION);
                break;
            default:
        }
        // Cleared after startScroll() set it, so when this slide ends run() skips the auto-hide
        // and makes the ball touchable again.
        isScrolling = false;
    }

    private void startScroll(int x, int y, int duration) {
        if (!isDragging) {
            isDragging = true;
        }
        // Ends any running scroll and drops pending frames and the hide task, so two animations
        // never feed moveBy at once.
        stopScroll();
        scroller.startScroll(0, 0, x, y, duration);

        host.post(this);
        // The Scroller counts from 0, and run() turns its offsets into per-frame deltas against
        // these values.
        lastScrollX = lastScrollY = 0;
        isScrolling = true;
    }

    private void scheduleAutoHide() {
        stopScroll();
        host.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
    }

    void settle() {
        // Touch stays off until the later half-out slide has finished; see run().
        host.setTouchable(false);

        int h = host.getBallSize() / 2;
        int x = host.getPosX();
        int y = host.getPosY();
        int startX;
        int startY;
        int duration;
        int disWidth = host.getScreenWidth();
        int disHeight = host.getScreenHeight();
        // A ball centre in the top sixth snaps to the top and one in the bottom sixth to the
        // bottom; otherwise the side is chosen by the left coordinate against half the width.
        if (y + h < disHeight / 6) {
            direction = 3;
            startX = 0;
            // Also pulls the ball back inside horizontally, so it rests between 0 and the width
            // minus the ball size.
            if (x < 0) {
                startX = -x;
            } else if (x > disWidth - h * 2) {
                startX = disWidth - h * 2 - x;
            }
            if (NotchCompat.isNotchSymmetric() && OperateCenter.getInstance().getConfig().isPortrait()
                    && NotchCompat.getNotchWidth() > h) {
                // With a symmetric notch wider than half a ball in portrait, a ball centred near
                // the screen middle stops at the notch height instead of at y 0. For example, with
                // width 1080 and notch width 200, this covers centres strictly between 440 and 540
                // or between 540 and 640.
                if ((x + h < disWidth / 2 + NotchCompat.getNotchWidth() / 2 && x + h > disWidth / 2)
                        || (x + h > disWidth / 2 - NotchCompat.getNotchWidth() / 2 && x + h < disWidth / 2)) {
                    startY = -y + NotchCompat.getNotchHeight();
                } else {
                    startY = -y;
                }

            } else {
                startY = -y;
            }
            duration = computeDuration(y);
        } else if (y + h > disHeight * 5 / 6) {
            direction = 4;
            startX = 0;
            if (x < 0) {
                startX = -x;
            } else if (x > disWidth - h * 2) {
                startX = disWidth - h * 2 - x;
            }
            startY = disHeight - h * 2 - y;
            duration = computeDuration(disHeight - y);
        } else if (x < disWidth / 2) {
            direction = 1;
            // The same notch rule applies in landscape, measured against the vertical middle, and
            // shifts the left resting x by the notch height.
            if (NotchCompat.isNotchSymmetric() && !OperateCenter.getInstance().getConfig().isPortrait()
                    && NotchCompat.getNotchWidth() > h) {
                if ((y + h < disHeight / 2 + NotchCompat.getNotchWidth() / 2 && y + h > disHeight / 2)
                        || (y + h > disHeight / 2 - NotchCompat.getNotchWidth() / 2 && y + h < disHeight / 2)) {
                    startX = -x + NotchCompat.getNotchHeight();
                } else {
                    startX = -x;
                }

            } else {
                startX = -x;
            }
            startY = 0;
            duration = computeDuration(x);
        } else {
            direction = 2;
            startX = disWidth - h * 2 - x;
            startY = 0;
            duration = computeDuration(disWidth - x);
        }
        startScroll(startX, startY, duration);
    }

    void stopScroll() {
        host.removeCallbacks(hideRunnable);
        scroller.forceFinished(true);
        host.removeCallbacks(this);
    }

    void cancel() {
        stopScroll();
        host.removeCallbacks(hideRunnable);
        isDragging = false;
    }

    @Override
    public void run() {
        // The Scroller reports the total offset since the start, so only the difference from the
        // previous frame is passed to moveBy.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            int diffX = x - lastScrollX;
            int diffY = y - lastScrollY;
            host.moveBy(diffX, diffY);
            host.post(this);

            lastScrollX = x;
            lastScrollY = y;
        } else {
            // When a settle scroll ends, this schedules the half-out slide and reports to the
            // callback; at the end of either kind of scroll the host receives onDragEnd.
            host.removeCallbacks(this);
            if (isScrolling) {
                scheduleAutoHide();
                callback.onScrollFinished();
            }
            host.onDragEnd();
            if (!isScrolling) {
                host.setTouchable(true);
            }
        }
    }
}
