package cn.m4399.operate.support.component.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.m4399.operate.support.Res;

/**
 * Turns an ImageView into a spinning ring: a three-quarter arc in the given colour over a full
 * ring in the track colour.
 */
public class CircleProgressController {
    private static final int DEFAULT_COLOR = 0xFF54BA3D;

    public static void apply(ImageView view) {
        apply(view, DEFAULT_COLOR, 0);
    }

    public static void apply(ImageView view, int color, int trackColor) {
        if (view == null) {
            return;
        }
        view.setImageDrawable(new Ring(color, trackColor, Res.dip2px(3)));
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }

    static class Ring extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private final int trackColor;
        private final float stroke;

        Ring(int color, int trackColor, float stroke) {
            this.color = color;
            this.trackColor = trackColor;
            this.stroke = stroke;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }

        @Override
        public void draw(Canvas canvas) {
            RectF bounds = new RectF(getBounds());
            bounds.inset(stroke, stroke);
            paint.setColor(trackColor);
            canvas.drawArc(bounds, 0, 360, false, paint);
            paint.setColor(color);
            canvas.drawArc(bounds, -90, 270, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
