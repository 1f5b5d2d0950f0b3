/*
 * Keeps process-wide notch and status bar measurements in static fields and uses them to push
 * known SDK views below the status bar in portrait windows. adaptNotchToActivity does the
 * measuring: it may switch the config's compatNotch on, asks the helper for the cutout rectangles,
 * and records the first one's size and symmetry. The apply methods act when compatEnabled is set
 * and a notch was detected, or when compatNotch is configured on Android P and later. The window
 * path also needs a recorded notch width.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.NotchScreenCompat;

import java.util.List;

public class NotchCompat {
  /**
   * Built once at class load, and null below Android P.
   */
  private final static NotchScreenHelper notchHelper = createNotchHelper();
  private static boolean compatEnabled;

  private static int notchWidth = 0;
  private static int notchHeight = 0;
  private static int statusBarHeight = 0;
  private static boolean notchSymmetric;

  public static int getStatusBarHeight(Context context) {
    // Zero doubles as "not measured yet", so the lookup repeats until it returns a non-zero
    // height. After that the cached value is reused for every context.
    if (statusBarHeight != 0) {
      return statusBarHeight;
    }

    Resources resources = context.getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    statusBarHeight = resources.getDimensionPixelSize(resourceId);

    return statusBarHeight;
  }

  /**
   * 竖屏时为 Activity 的窗口适配刘海屏
   *
   * @param activity 需要进行适配的Activity
   */
  public static void applyNotchToActivity(Activity activity) {
    if (!NotchScreenCompat.isPort(activity)) {
      return;
    }
    applyNotchToWindow(activity.getWindow());
  }

  /**
   * 查询 Notch 区域的位置和大小
   *
   * @param listener 查询结果
   */
  private void fetchNotchRects(Activity activity, AlListener<List<Rect>> listener) {
    // Without a helper the listener gets a BAD result, which the caller's success check rejects,
    // leaving the stored sizes unchanged.
    if (notchHelper != null) {
      notchHelper.detectCutout(activity, listener, true);
    } else {
      listener.onFinished(new AlResult<>(AlResult.BAD));
    }
  }

  public static void applyNotchToDialog(Dialog dialog) {
    if (!NotchScreenCompat.isPort(dialog.getOwnerActivity())) {
      return;
    }
    applyNotchToWindow(dialog.getWindow());
  }

  /**
   * For Linear and Relative params, the top margin becomes the status bar height and the other
   * three margins reset to 0. For Frame params, the view's height becomes Res.dip2px(56) plus the
   * status bar height, and that status bar height goes into top padding. For example, 168 + 72 =
   * 240 px when dip2px(56) is 168. Any other params type is left untouched.
   */
  private static void applyTopInset(View view, Window window) {
    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams topBarParams = (LinearLayout.LayoutParams) view.getLayoutParams();
      topBarParams.setMargins(0, getStatusBarHeight(window.getContext()), 0, 0);
      view.setLayoutParams(topBarParams);
    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
      topBarParams.setMargins(0, getStatusBarHeight(window.getContext()), 0, 0);
      view.setLayoutParams(topBarParams);
    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
      FrameLayout.LayoutParams topBarParams = (FrameLayout.LayoutParams) view.getLayoutParams();
      topBarParams.height = Res.dip2px(56) + getStatusBarHeight(window.getContext());
      view.setLayoutParams(topBarParams);
      view.setPadding(0, getStatusBarHeight(window.getContext()), 0, 0);
    }
  }

  private static void applyNotchToWindow(Window window) {
    // Passes when compat is enabled and a notch was detected. Otherwise the configured path must
    // apply and adaptNotchToActivity must have recorded a non-zero notch width.
    if (!(compatEnabled && NotchScreenHelper.hasNotch)
        && !(shouldApplyNotch() && notchWidth != 0)) {
      return;
    }

    View contentView = window.findViewById(android.R.id.content);

    View navBar = contentView.findViewById(Res.id("m4399_navigation_bar"));
    // If the navigation bar exists, only it is shifted. Otherwise the web view parent and the
    // error view are each shifted if present.
    if (navBar != null) {
      applyTopInset(navBar, window);
    } else {
      View webViewParent = contentView.findViewById(Res.id("m4399_webview_parent"));
      View errorView = contentView.findViewById(Res.id("m4399_webview_stub_error_view"));
      if (webViewParent != null) {
        applyTopInset(webViewParent, window);
      }
      if (errorView != null) {
        applyTopInset(errorView, window);
      }
    }
  }

  /**
   * 应用 Notch全面屏幕适配 方案
   *
   * @param attributes 窗口 attributes
   */
  public static void applyCutoutMode(WindowManager.LayoutParams attributes) {
    if (!shouldApplyNotch()) {
      return;
    }

    notchHelper.applyToParams(attributes);
  }

  @SuppressLint("AnnotateVersionCheck")
  private static boolean isAndroidPOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  private void checkNotchActivity(Activity activity) {
    if (notchHelper != null) {
      notchHelper.detectCutout(activity, null, false);
    }
  }

  public static void processDialogNotch(Dialog dialog) {
    if (!shouldApplyNotch()) {
      return;
    }

    notchHelper.applyToDialog(dialog);
  }

  private boolean supportsCutoutMode(Window window) {
    // The current cutout mode is inspected only on API 35 and later, where short edges, always or
    // default count as supported. Older versions return false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      int mode = window.getAttributes().layoutInDisplayCutoutMode;
      return mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
          || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
          || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    return false;
  }

  public static void setCompatEnabled(boolean enabled) {
    compatEnabled = enabled;
  }

  public static boolean isNotchDetected() {
    return NotchScreenHelper.hasNotch;
  }

  public static void notifyActivityCreated(Activity activity) {
    if (shouldApplyNotch()) {
      notchHelper.applyToActivity(activity);
    }
  }

  /**
   * 仅在 Android P 及以上创建
   */
  private static NotchScreenHelper createNotchHelper() {
    if (isAndroidPOrLater()) {
      return new NotchScreenHelper();
    }
    return null;
  }

  public static boolean isNotchSymmetric() {
    return notchSymmetric;
  }

  private static boolean shouldApplyNotch() {
    // Either explicit compat with a detected notch, or a helper (Android P and later) with
    // compatNotch set in the config.
    return (compatEnabled && NotchScreenHelper.hasNotch)
        || (notchHelper != null && isCompatNotchConfigured());
  }

  public static int getNotchHeight() {
    return notchHeight;
  }

  public static int getNotchWidth() {
    return notchWidth;
  }

  private static boolean isCompatNotchConfigured() {
    if (OperateCenter.getInstance().getConfig() != null) {
      return OperateCenter.getInstance().getConfig().compatNotch();
    }
    return false;
  }

  public void adaptNotchToActivity() {
    final Activity activity = SdkProvider.getInstance().getActivity();
    if (!AlChecker.isActivityValid(activity)) {
      return;
    }

    if (OperateCenter.getInstance().getConfig() != null) {
      // A window already using a supported cutout mode turns compatNotch on if it was off, so the
      // measuring branch below runs.
      if (!isCompatNotchConfigured() && supportsCutoutMode(activity.getWindow())) {
        OperateCenter.getInstance().getConfig().setCompatNotch(true);
      }
    }
    if (isCompatNotchConfigured()) {
      // The callback may arrive later. The static sizes change only on a successful, non-empty
      // result, and only the first rectangle is used.
      fetchNotchRects(activity, new AlListener<List<Rect>>() {
        @Override
        public void onFinished(AlResult<List<Rect>> result) {
          if (result.success() && result.data().size() > 0) {
            if (result.success() && result.data().size() > 0) {
              int left = result.data().get(0).left;
              int right = result.data().get(0).right;
              int bottom = result.data().get(0).bottom;
              int top = result.data().get(0).top;

              // Portrait example: left 440, right 640, top 0, bottom 80 on a 1080 px wide screen
              // gives width 200 and height 80. It is symmetric because 440 == 1080 - 640.
              // Landscape swaps the sizes and checks symmetry along the height.
              int width = right - left;
              int height = bottom - top;
              if (OperateCenter.getInstance().getConfig().isPortrait()) {
                notchWidth = width;
                notchHeight = height;
                if (left == Res.screenWidth() - right) {
                  notchSymmetric = true;
                } else {
                  notchSymmetric = false;
                }
              } else { // 横屏
                notchWidth = height;
                notchHeight = width;
                if (top == Res.screenHeight() - bottom) {
                  notchSymmetric = true;
                } else {
                  notchSymmetric = false;
                }
              }
            }
          }
        }
      });
    } else {
      // Without compatNotch, detection runs with no listener, so the stored sizes are not updated
      // here.
      checkNotchActivity(activity);
    }
    // Runs for every valid activity, without waiting for the cutout callback.
    StatusBarStyler.apply(activity);
  }
}
