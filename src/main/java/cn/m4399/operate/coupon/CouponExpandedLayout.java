/*
 * A LinearLayout whose height is capped at maxHeight. onMeasure swaps any larger height spec for
 * an AT_MOST spec of maxHeight, so children still measure normally below the cap.
 */
package cn.m4399.operate.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.m4399.operate.support.Res;

public class CouponExpandedLayout extends LinearLayout {
    private int maxHeight;

    public CouponExpandedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero cap means setMaxHeight was never called, so the finite dialog height is loaded
        // lazily. In the layout editor it comes from the view's own resources.
        if (maxHeight == 0) {
            maxHeight = isInEditMode()
                    ? getResources().getDimensionPixelOffset(Res.dimen("m4399_dialog_finite_height"))
                    : Res.getDimen(Res.dimen("m4399_dialog_finite_height"));
        }
        if (heightSpecSize > maxHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
                    View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes a dimension resource id, not pixels, and resolves it here. onMeasure reads maxHeight
     * on every pass, so a later call also takes effect.
     */
    void setMaxHeight(int maxHeight) {
        this.maxHeight = getResources().getDimensionPixelOffset(maxHeight);
    }
}
