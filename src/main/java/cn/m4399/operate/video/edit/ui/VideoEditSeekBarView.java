package cn.m4399.operate.video.edit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The editor's time bar: a selected range between two handles (start and end, at least minSpan
 * apart) and a play cursor inside it, all in ms. A drag moves the handle or cursor nearest to the
 * touch and reports its time as a user change.
 */
public class VideoEditSeekBarView extends View {
    public interface OnSeekChangedListener {
        void onChanged(int timeMs, boolean fromUser);
    }

    private static final int NONE = 0, START = 1, END = 2, CURSOR = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path;
    private int min, max, minSpan;
    private int start, end, cursor;
    private int dragging = NONE;
    private OnSeekChangedListener listener;

    public VideoEditSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRange(int start, int end, int minSpanMs) {
        min = this.start = start;
        max = this.end = end;
        minSpan = minSpanMs;
        cursor = start;
        invalidate();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int time) {
        cursor = clamp(time, start, end);
        invalidate();
        if (listener != null) {
            listener.onChanged(cursor, false);
        }
    }

    public boolean isStartChanged() {
        return start != min;
    }

    public boolean isEndChanged() {
        return end != max;
    }

    public void setOnChangedListener(OnSeekChangedListener listener) {
        this.listener = listener;
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float toX(int time) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (max == min ? 0 : (float) (time - min) * width / (max - min));
    }

    private int toTime(float x) {
        int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return clamp(min + Math.round((x - getPaddingLeft()) * (max - min) / width), min, max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (max <= min) {
            return false;
        }
        int time = toTime(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toStart = Math.abs(x - toX(start)), toEnd = Math.abs(x - toX(end));
                float toCursor = Math.abs(x - toX(cursor));
                dragging = toCursor < toStart && toCursor < toEnd ? CURSOR : toStart <= toEnd ? START : END;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int changed;
                if (dragging == START) {
                    changed = start = clamp(time, min, end - minSpan);
                    cursor = Math.max(cursor, start);
                } else if (dragging == END) {
                    changed = end = clamp(time, start + minSpan, max);
                    cursor = Math.min(cursor, end);
                } else if (dragging == CURSOR) {
                    changed = cursor = clamp(time, start, end);
                } else {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = NONE;
                }
                invalidate();
                if (listener != null) {
                    listener.onChanged(changed, true);
                }
                return true;
            default:
                dragging = NONE;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(toX(min), top, toX(max), bottom, paint);
        paint.setColor(Color.rgb(0x54, 0xba, 0x3d));
        canvas.drawRect(toX(start), top, toX(end), bottom, paint);
        paint.setColor(Color.WHITE);
        float handle = getResources().getDisplayMetrics().density * 6;
        canvas.drawRect(toX(start), top, toX(start) + handle, bottom, paint);
        canvas.drawRect(toX(end) - handle, top, toX(end), bottom, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(toX(cursor) - handle / 3, top, toX(cursor) + handle / 3, bottom, paint);
    }
}
