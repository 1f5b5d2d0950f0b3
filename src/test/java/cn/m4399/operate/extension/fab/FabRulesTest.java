package cn.m4399.operate.extension.fab;

import static org.junit.Assert.*;

import android.content.Context;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

// The edge and snap rules on a 1000 x 2000 screen with a 100 px ball, moved only on paper.
@RunWith(RobolectricTestRunner.class)
public class FabRulesTest {
    static class Host implements FabHost {
        int x, y, alpha = 255;
        Runnable delayed;

        Host(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void onScrollEnd() {}
        public void setBallAlpha(int alpha) { this.alpha = alpha; }
        public void moveBy(int dx, int dy) { x += dx; y += dy; }
        public void setDragging(Context context, boolean dragging) {}
        public void setTouchable(boolean touchable) {}
        public int getScreenHeight() { return 2000; }
        public void notifyMoved(int x, int y) {}
        public int getPosX() { return x; }
        public int getPosY() { return y; }
        public int getScreenWidth() { return 1000; }
        public void onTap() {}
        public void onDragEnd() {}
        public void onLongPress() {}
        public int getBallSize() { return 100; }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public boolean post(Runnable runnable) { return true; }
        public boolean postDelayed(Runnable runnable, long duration) { delayed = runnable; return true; }
        public boolean removeCallbacks(Runnable runnable) { return true; }
    }

    // Runs the scroller's frames until its slide ends.
    private static void slide(FabEdgeScroller scroller) {
        for (int i = 0; i < 100; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            scroller.run();
        }
    }

    private static Host settle(int x, int y) {
        Host host = new Host(x, y);
        FabEdgeScroller scroller = new FabEdgeScroller(host, () -> { });
        scroller.settle();
        slide(scroller);
        return host;
    }

    @Test
    public void settleGoesToTheNearestSideOrToTopAndBottomNearThem() {
        Host left = settle(300, 900);
        assertArrayEquals(new int[]{0, 900}, new int[]{left.x, left.y});
        Host right = settle(700, 900);
        assertArrayEquals(new int[]{900, 900}, new int[]{right.x, right.y});
        // Within a sixth of the height of the top; x stays.
        Host top = settle(500, 200);
        assertArrayEquals(new int[]{500, 0}, new int[]{top.x, top.y});
        // Near the bottom, x is pulled back on screen.
        Host bottom = settle(-30, 1900);
        assertArrayEquals(new int[]{0, 1900}, new int[]{bottom.x, bottom.y});
    }

    @Test
    public void afterSettlingTheBallHidesHalfOutAndDims() {
        Host host = new Host(300, 900);
        FabEdgeScroller scroller = new FabEdgeScroller(host, () -> { });
        scroller.settle();
        slide(scroller);
        assertEquals(255, host.alpha);
        host.delayed.run();
        slide(scroller);
        assertEquals(-50, host.x);
        assertEquals(178, host.alpha);
    }

    @Test
    public void edgeOffsetGrowsUntilHalfTheBallIsOut() {
        FabTouchHandler handler = new FabTouchHandler(new Host(0, 0), 0);
        handler.computeEdgeSnap(400, -25);
        assertEquals(3, handler.edgeState);
        assertEquals(-90, handler.scrollOffset);
        assertEquals(0.5f, handler.animFraction, 0.001f);
        handler.computeEdgeSnap(-50, 900);
        assertEquals(1, handler.edgeState);
        assertEquals(90, handler.scrollOffset);
        assertEquals(1f, handler.animFraction, 0.001f);
        handler.computeEdgeSnap(950, 900);
        assertEquals(2, handler.edgeState);
        assertEquals(-90, handler.scrollOffset);
        assertEquals(1f, handler.animFraction, 0.001f);
        handler.computeEdgeSnap(500, 1950);
        assertEquals(4, handler.edgeState);
        assertEquals(60, handler.scrollOffset);
        // In the middle nothing is past an edge; the last edge is kept.
        handler.computeEdgeSnap(400, 900);
        assertEquals(4, handler.edgeState);
        assertEquals(0, handler.scrollOffset);
        assertEquals(0f, handler.animFraction, 0.001f);
    }
}
