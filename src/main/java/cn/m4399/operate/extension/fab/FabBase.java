package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.View;

import cn.m4399.operate.support.Res;

/**
 * Draws the ball: a round button with its word, turned by the edge offset while it sits past an
 * edge, and the red dot when there is something new.
 */
abstract class FabBase extends View {
    final Config config;
    /**
     * 1 left, 2 right, 3 top, 4 bottom: the edge the ball last came to.
     */
    int edgeState = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scrollOffset;
    private float fraction;
    private boolean redDot;

    FabBase(Context context, Config config) {
        super(context);
        this.config = config;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Res.dip2px(12));
        setContentDescription(Res.getString(Res.string("m4399_ope_fab_label")));
    }

    public int getBallSize() {
        return Res.getDimen(Res.dimen("m4399_ope_fab_size"));
    }

    void applyAlpha(int alpha) {
        setAlpha(alpha / 255f);
    }

    // offset: degrees the word is turned; fraction: how far past the edge, 1 at half a ball.
    void applyScroll(int offset, float fraction) {
        this.scrollOffset = offset;
        this.fraction = fraction;
        invalidate();
    }

    void applyTouchable(boolean touchable) {
        setClickable(touchable);
    }

    void setRedDot(boolean shown) {
        redDot = shown;
        invalidate();
    }

    boolean hasRedDot() {
        return redDot;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getBallSize(), getBallSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getBallSize() / 2f;
        paint.setColor(Res.getColor(Res.color("m4399_ope_fab_ball")));
        canvas.drawCircle(r, r, r, paint);
        canvas.save();
        canvas.rotate(scrollOffset, r, r);
        paint.setColor(Res.getColor(Res.color("m4399_ope_fab_text")));
        paint.setAlpha((int) (255 * (1 - fraction / 2)));
        canvas.drawText(Res.getString(Res.string("m4399_ope_fab_label")), r, r - (paint.ascent() + paint.descent()) / 2, paint);
        canvas.restore();
        if (redDot) {
            paint.setColor(Res.getColor(Res.color("m4399_ope_fab_red_dot")));
            canvas.drawCircle(r * 1.6f, r * 0.4f, r / 5, paint);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this instanceof FabContract.Host) {
            Pair<Integer, Integer> size = FabWindowHelper.getUsableScreenSize(getContext());
            ((FabContract.Host) this).onScreenChanged(size.first, size.second);
        }
    }
}
