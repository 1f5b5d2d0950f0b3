/*
 * Shows one overlay banner as an application panel window over the current activity, with an
 * optional slide-in, a countdown that closes it automatically, and click handlers. A builder is
 * set up with chained setters and then shown with show, which adds the content view to the
 * WindowManager. Call setContentView before the click and countdown setters, because they look up
 * views inside it. The static sShowing flag allows only one banner on screen across all builders.
 * While it is set, show puts the builder in BannerQueue, and dismiss removes the current view and
 * then shows the next queued builder.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.persist.SdkPreference;

public class BannerBuilder {

    /**
     * True only between a successful addView in show and the next dismiss. While it is false,
     * dismiss returns at once, so an early or repeated dismiss has no effect.
     */
    public boolean added;
    private final WindowManager.LayoutParams params;
    private static final long ONE_SECOND = 1000;
    private WindowManager windowManager;
    private View contentView;
    /**
     * Shared by every builder and true while any banner is on screen, which makes later show calls
     * queue instead of adding a second window.
     */
    private static boolean sShowing;
    /**
     * When true, show keeps params.x even when it is zero instead of applying the default margin.
     * showDelayed sets it, and dismiss closes queued builders that have it after five seconds.
     */
    public boolean customPosition;
    /**
     * Static, so the animate choice of the last show call is reused when dismiss shows the next
     * queued banner.
     */
    private static boolean sAnimate;

    /**
     * Persisted count of close taps from setCountdown when counted is true. It grows by one per
     * tap only while below MAX_CLOSE_COUNT, so it stops at 3.
     */
    public static final String CLOSE_COUNTER_KEY = "KEY_CLOSE_COUNTER";
    public static final int MAX_CLOSE_COUNT = 3;

    /**
     * Private, so builders come from create. The defaults are a wrap-content window anchored
     * top-end with the banner animation style, which setWindowAnimations can replace.
     */
    private BannerBuilder() {
        this.params = new WindowManager.LayoutParams();
        // 宽度和高度
        this.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.gravity = Gravity.END | Gravity.TOP;
        this.params.windowAnimations = Res.style("m4399AnimBanner");
    }

    public static BannerBuilder create() {
        return new BannerBuilder();
    }

    public BannerBuilder setGravity(int gravity) {
        this.params.gravity = gravity;
        return this;
    }

    /**
     * Does nothing if no content view is set yet or the id is not found in it.
     */
    public BannerBuilder setViewClickListener(int id, View.OnClickListener listener) {
        if (this.contentView != null) {
            View target = this.contentView.findViewById(id);
            if (target != null) {
                target.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Posts to the main looper whatever thread calls it. Scheduling this more than once is
     * harmless, since dismiss ignores calls once added is false.
     */
    public BannerBuilder dismissAfter(long duration) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
        return this;
    }

    /**
     * contentView is read without a null check, so setContentView must come first. With millis =
     * 5000 the label reads 5, then 4, 3, 2 and 1 at one-second ticks. The next tick sees count 1,
     * stops and calls dismissAfter, so the banner closes about six seconds after this call. Values
     * under 1000 give count 0, and then no tick changes the label or dismisses.
     */
    public BannerBuilder setCountdown(final long millis, final boolean counted) {
        final TextView negativeView = this.contentView.findViewById(Res.id("m4399_ope_id_banner_action_negative"));
        if (negativeView == null) {
            return this;
        }

        // Integer division drops the rest, so 2500 shows 2.
        negativeView.setText(Res.getString(Res.string("m4399_ope_close_count"), millis / ONE_SECOND));
        final Runnable countdownRunnable = new Runnable() {
            long count = millis / ONE_SECOND;

            @Override
            public void run() {
                if (count > 1) {
                    negativeView.setText(Res.getString(Res.string("m4399_ope_close_count"), --count));
                    negativeView.postDelayed(this, ONE_SECOND);
                } else if (count == 1) {
                    negativeView.removeCallbacks(this);
                    dismissAfter(ONE_SECOND);
                }
            }
        };
        negativeView.postDelayed(countdownRunnable, ONE_SECOND);
        // A tap removes the pending tick so no later tick schedules a second dismiss. When counted
        // is true, it first raises the persisted close counter, capped at MAX_CLOSE_COUNT.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (counted && SdkPreference.get(CLOSE_COUNTER_KEY, 0) < MAX_CLOSE_COUNT) {
                    SdkPreference.set(CLOSE_COUNTER_KEY, SdkPreference.get(CLOSE_COUNTER_KEY, 0) + 1);
                }
                negativeView.removeCallbacks(countdownRunnable);
                dismiss();
            }
        });
        return this;
    }

    public BannerBuilder setPositiveAction(View.OnClickListener listener) {
        return setViewClickListener(Res.id("m4399_ope_id_banner_action_positive"), listener);
    }

    public BannerBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * Same timing as setCountdown, but format is a String.format pattern that receives the
     * remaining whole seconds as a long, and the result is rendered as HTML. With millis <= 0 the
     * raw format is shown as plain text with no countdown, and a tap only dismisses.
     */
    public BannerBuilder setCountdownText(final String format, final long millis) {
        final TextView negativeView = this.contentView.findViewById(Res.id("m4399_ope_id_banner_action_negative"));
        if (negativeView == null) {
            return this;
        }
        View.OnClickListener listener;
        if (millis > 0) {
            negativeView.setText(Html.fromHtml(String.format(format, millis / ONE_SECOND)));
            final Runnable countRunnable = new Runnable() {
                long count = millis / ONE_SECOND;

                @Override
                public void run() {
                    if (count > 1) {
                        negativeView.setText(Html.fromHtml(String.format(format, --count)));
                        negativeView.postDelayed(this, ONE_SECOND);
                    } else if (count == 1) {
                        negativeView.removeCallbacks(this);
                        dismissAfter(ONE_SECOND);
                    }
                }
            };
            negativeView.postDelayed(countRunnable, ONE_SECOND);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeView.removeCallbacks(countRunnable);
                    dismiss();
                }
            };
        } else {
            negativeView.setText(format);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        negativeView.setOnClickListener(listener);
        return this;
    }

    @SuppressLint("WrongConstant")
    public BannerBuilder show(boolean animate) {
        try {
            // Stored before any early return, so even a call that queues this builder sets the
            // animate choice later used by dismiss.
            sAnimate = animate;
            Activity activity = SdkProvider.getInstance().getActivity();
            if (this.contentView == null || !AlChecker.isActivityValid(activity)) {
                return this;
            }
            this.windowManager = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));
            // A queued builder keeps added false until dismiss shows it.
            if (sShowing) {
                BannerQueue.getInstance().offer(this);
                return this;
            }
            if (this.windowManager == null) {
                return this;
            }
            // A panel window needs the activity window token set below. FLAG_NOT_FOCUSABLE leaves
            // key input with the activity. FLAG_LAYOUT_NO_LIMITS lets the window sit partly
            // off-screen, which the slide from x = -width depends on.
            this.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            this.params.format = PixelFormat.TRANSLUCENT;
            this.params.token = activity.getWindow().getDecorView().getWindowToken();
            int width = activity.getResources().getDimensionPixelOffset(Res.dimen("m4399_ope_banner_width"));
            // The default margin applies only when no x was set and no custom position was
            // requested.
            if (params.x == 0 && !customPosition) {
                params.x = activity.getResources().getDimensionPixelOffset(Res.dimen("m4399_ope_banner_margin_left"));
            }
            // The final x is saved before the animation parks the window at -width, so
            // animateSlide can step it to this value.
            int targetOffsetX = params.x;
            if (sAnimate) {
                params.x = -width;
            }
            params.y = activity.getResources().getDimensionPixelOffset(Res.dimen("m4399_ope_banner_margin_top"));
            // In portrait, moves the banner below the status bar on screens with a notch and on
            // one specific device model.
            if (OperateCenter.getInstance().getConfig().isPortrait()) {
                // Cutout
                if (NotchCompat.getNotchWidth() != 0) {
                    params.y += NotchCompat.getStatusBarHeight(activity);
                } else if (Device.Model.equals("ZTE A7000")) {
                    params.y += NotchCompat.getStatusBarHeight(activity);
                }
            }
            // The timestamp gives each banner window a distinct title.
            this.params.setTitle("BannerNotification:" + System.currentTimeMillis());
            this.windowManager.addView(this.contentView, this.params);
            if (sAnimate) {
                animateSlide(width, targetOffsetX);
            }
            // These flags are set only after addView succeeds. If any step above throws, the
            // exception is printed and the builder stays not added.
            sShowing = true;
            this.added = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Clears the queue first so that dismiss finds no next banner to show.
     */
    public void dismissAll() {
        BannerQueue.getInstance().clear();
        dismiss();
    }

    /**
     * Empty or null text keeps the current label, but the listener is set either way.
     */
    public void setPositiveText(final Spanned text, View.OnClickListener listener) {
        if (contentView != null) {
            TextView positiveView = contentView.findViewById(Res.id("m4399_ope_id_banner_action_positive"));
            if (positiveView != null) {
                if (!TextUtils.isEmpty(text)) {
                    positiveView.setText(text);
                }
                positiveView.setOnClickListener(listener);
            }
        }
    }

    public BannerBuilder setWindowAnimations(int animation) {
        this.params.windowAnimations = animation;
        return this;
    }

    /**
     * Sets customPosition so show keeps params.x from setX even when it is zero. It then shows
     * without animation after delay ms on the main looper.
     */
    public BannerBuilder showDelayed(long delay) {
        customPosition = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        }, delay);
        return this;
    }

    private static final int SCROLL_STEP = 8;

    /**
     * With width 800 each step is 100: x goes from -800 through -100 to 0, which is >= -1, so it
     * snaps to targetOffsetX after 8 steps, about 10 + 7×20 ms. With width 803 the step is still
     * 100, and -3 needs one more step to 97 before snapping. new Handler() binds to the calling
     * thread's looper, so show must run on a looper thread.
     */
    private void animateSlide(final int width, final int targetOffsetX) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                params.x += width / SCROLL_STEP;
                params.x = params.x >= -1 ? targetOffsetX : params.x;
                try {
                    // Failed layout updates are printed and the slide continues.
                    windowManager.updateViewLayout(contentView, params);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (params.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }

    /**
     * added and sShowing are cleared before polling the queue, so next.show adds its window
     * instead of going back into the queue.
     */
    public BannerBuilder dismiss() {
        if (!added) {
            return this;
        }
        if (windowManager != null && contentView != null) {
            try {
                windowManager.removeView(this.contentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sShowing = false;
        added = false;
        final BannerBuilder next = BannerQueue.getInstance().poll();
        if (next != null) {
            next.show(sAnimate);
            // A queued custom-position banner closes itself after five seconds, but only if it is
            // still shown then.
            if (next.customPosition) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (next.added) {
                            next.dismiss();
                        }
                    }
                }, 5000);
            }
        }
        return this;
    }

    /**
     * Replaces the default WRAP_CONTENT width of the window.
     */
    public BannerBuilder setWidth(int width) {
        this.params.width = width;
        return this;
    }

    /**
     * Used by show as the final offset. Combined with showDelayed, even 0 is kept instead of the
     * default margin.
     */
    public BannerBuilder setX(int x) {
        this.params.x = x;
        return this;
    }

}
