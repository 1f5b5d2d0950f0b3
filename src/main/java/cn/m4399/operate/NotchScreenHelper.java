/*
 * Detects a display cutout and applies the short-edges cutout mode to windows. detectCutout shows
 * an invisible full-screen dialog in that mode and posts a read of the root window insets. It
 * records hasNotch, optionally hands the cutout's bounding rects to the listener, then dismisses
 * the dialog. A one-second main-thread timer also dismisses the dialog if the posted read has not
 * finished. The apply methods pass the same mode to a dialog, window params or an activity.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NotchScreenCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.P)
class NotchScreenHelper {
    /**
     * 设备刘海状态
     */
    static boolean hasNotch;

    private int getCutoutMode() {
        // Short-edges mode lets the window extend into the cutout, so the insets of the probe
        // dialog report it.
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    private AbsDialog createFullscreenDialog(Activity activity) {
        AbsDialog dialog = new AbsDialog(activity, new AbsDialog.Builder()
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .theme(Res.style("m4399.Operate.Theme.Dialog.Fullscreen"))
                .layout(Res.layout("m4399_ope_support_dialog_confirm_message"))) {
            @Override
            protected void initView() {
            }

            @Override
            protected void initData() {
            }
        };
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        // Alpha 0 keeps the probe dialog invisible while it is showing.
        attr.alpha = 0.0f;
        WindowCutoutUtils.setCutoutMode(attr, getCutoutMode());
        dialog.getWindow().setAttributes(attr);
        // The dialog must be showing before its decor view can receive window insets.
        dialog.show();
        return dialog;
    }

    private void dispatchCutoutRects(DisplayCutout cutout, AlListener<List<Rect>> listener) {
        List<Rect> rects = new ArrayList<>();
        // A null cutout yields BAD with an empty list. Otherwise the listener gets OK with the
        // platform's bounding rects.
        if (cutout != null) {
            rects = cutout.getBoundingRects();
            listener.onFinished(new AlResult<>(AlResult.OK, rects));
        } else {
            listener.onFinished(new AlResult<>(AlResult.BAD, rects));
        }
    }

    void detectCutout(Activity activity, final AlListener<List<Rect>> listener, final boolean needRects) {
        final AbsDialog dialog = createFullscreenDialog(activity);
        Window window = dialog.getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            final AtomicBoolean done = new AtomicBoolean(false);
            // Posting defers the read until the decor view is attached, when getRootWindowInsets
            // can return a value. If the insets are null, hasNotch is untouched and the listener
            // gets no call.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();

                    if (insets != null) {
                        hasNotch = insets.getDisplayCutout() != null;

                        if (needRects) {
                            dispatchCutoutRects(insets.getDisplayCutout(), listener);
                        }
                    }

                    dialog.dismiss();
                    done.set(true);
                }
            });
            // After 1000 ms this dismisses the dialog only if the posted read has not set done.
            // This keeps the probe from staying up when the read never runs.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!done.get()) {
                        dialog.dismiss();
                    }
                }
            }, 1000);
        }
    }

    void applyToDialog(Dialog dialog) {
        NotchScreenCompat.supportDialog(dialog);
    }

    void applyToParams(WindowManager.LayoutParams params) {
        WindowCutoutUtils.setCutoutMode(params, getCutoutMode());
    }

    void applyToActivity(Activity activity) {
        NotchScreenCompat.supportActivity(activity);
    }
}
