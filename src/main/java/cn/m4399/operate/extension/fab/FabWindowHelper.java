/*
 * Supplies window geometry for the floating bar. createOverlayParams builds layout params for a
 * window added through WindowManager, and getUsableScreenSize reports the width and height the bar
 * may use. The params pick their window type from the context kind, API level and manufacturer,
 * and apply the notch cutout mode. The size starts from the default display's size, then,
 * depending on API level, notch, navigation bar, brand and the configured portrait flag, may
 * switch to the real display size and subtract or add status bar and navigation bar heights;
 * isTallScreen feeds the pre-P path.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import cn.m4399.operate.NavigationBarHelper;
import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.Device;

public class FabWindowHelper {
    /**
     * Not focusable and not touch-modal, so the game window keeps key input while touches outside
     * the bar pass through to it.
     */
    static WindowManager.LayoutParams createOverlayParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // One device model string is excluded from FLAG_LAYOUT_NO_LIMITS; every other model may
        // place the window past the screen decor.
        if (!Build.MODEL.equals("LGE-AN00")) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NavigationBarHelper.hasNavigationBar()) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        // Windows outside an activity need a type that fits the API level and vendor.
        if (context instanceof Activity) {
            // An activity context lets the window be an ordinary application window tied to that
            // activity, with no overlay permission needed.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Below API 25 one manufacturer gets TYPE_PHONE and others get TYPE_TOAST. API 25
            // itself falls to the final branch and gets TYPE_PHONE, and API 26 and later use
            // TYPE_APPLICATION_OVERLAY.
            params.type =
                    "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                            ? WindowManager.LayoutParams.TYPE_PHONE
                            : WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;

        // With START|TOP gravity, the params' x and y are offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The millisecond suffix gives each created window a distinct title.
        params.setTitle("GameAssistWindow:" + System.currentTimeMillis());

        NotchCompat.applyCutoutMode(params);

        return params;
    }

    /**
     * Returns the usable width and height of the screen.
     *
     * @param context the context to get screen size.
     * @return the usable size of the screen.
     */
    public static Pair<Integer, Integer> getUsableScreenSize(Context context) {
        // Get the size of the screen.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These default-display sizes can leave out system decor, so the branches below may
        // replace or correct them.
        int usableScreenWidth = wm.getDefaultDisplay().getWidth();
        int usableScreenHeight = wm.getDefaultDisplay().getHeight();
        // Orientation comes from the SDK config, not from the display. It picks which dimension
        // the bar adjustments touch: height in portrait, width in landscape.
        final boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();

        // Get the height of status bar of the screen.
        int statusBarHeight = NotchCompat.getStatusBarHeight(context);

        // Adapt for devices having navigation bar.
        boolean hasNavBar = NavigationBarHelper.hasNavigationBar();

        // Special patches.
        final String strBrand = Build.BRAND;

        if (Device.SDK_INT >= Build.VERSION_CODES.P) {
            Point realSize = new Point();
            wm.getDefaultDisplay().getRealSize(realSize);
            // A notch-style window is one whose real size exceeds the reported size plus the
            // status bar along the long axis. For example, portrait with reported height 2200,
            // status bar 80 and real height 2340 gives 2340 > 2280, so true.
            boolean hasNotchWindow =
                    (portrait && realSize.y > usableScreenHeight + statusBarHeight)
                            || (!portrait && realSize.x > usableScreenWidth + statusBarHeight);
            // For one brand, this result is replaced by whether the navigation bar is visible.
            if (hasNotchWindow && "ZTE".equals(strBrand)) {
                hasNotchWindow = NavigationBarHelper.navigationBarVisible;
            }
            // Any of these cases switches to the real display size. The status bar is then taken
            // off again unless a notch width is known or the brand is one of the two listed.
            if ((NotchCompat.getNotchWidth() != 0)
                    || (hasNotchWindow && hasNavBar)
                    || (!hasNotchWindow && "ZTE".equals(strBrand))) {
                usableScreenHeight = realSize.y;
                usableScreenWidth = realSize.x;
                if ((NotchCompat.getNotchWidth() == 0)
                        && !"blackshark".equals(strBrand)
                        && !"HONOR".equals(strBrand)) {
                    if (portrait) {
                        usableScreenHeight -= statusBarHeight;
                    } else {
                        usableScreenWidth -= statusBarHeight;
                    }
                }
            }
            // Reduce the navigation bar when the device has a notch.
            if (NotchCompat.getNotchWidth() != 0
                    && hasNotchWindow
                    && !hasNavBar) {
                // Continuing the example with a known notch width and no navigation bar: the real
                // height 2340 is kept without the status bar cut, and the navigation bar height
                // fetched here is subtracted from it.
                int navBarHeight = NavigationBarHelper.getNavigationBarHeight(true, context);
                if (portrait) {
                    usableScreenHeight -= navBarHeight;
                } else {
                    usableScreenWidth -= navBarHeight;
                }
            }
        }

        // Special patches.
        if (Device.SDK_INT < Build.VERSION_CODES.P) {
            // Before P, a tall screen loses the status bar height and gains the navigation bar
            // height when one exists. For example, portrait 2030 with status bar 70 and navigation
            // bar 130 gives 2090.
            if (isTallScreen(context)) {
                if (portrait) {
                    usableScreenHeight =
                            usableScreenHeight
                                    - statusBarHeight
                                    + (hasNavBar ? NavigationBarHelper.getNavigationBarHeight(true, context) : 0);
                } else {
                    usableScreenWidth =
                            usableScreenWidth
                                    - statusBarHeight
                                    + (hasNavBar ? NavigationBarHelper.getNavigationBarHeight(true, context) : 0);
                }
            } else if ("ZTE".equals(strBrand) && !NavigationBarHelper.navigationBarVisible) {
                if (portrait) {
                    // For one brand with its navigation bar hidden, twice the status bar height is
                    // added instead.
                    usableScreenHeight += 2 * statusBarHeight;
                } else {
                    usableScreenWidth += 2 * statusBarHeight;
                }
            }
        }

        // The pair holds width first, then height.
        return new Pair<>(usableScreenWidth, usableScreenHeight);
    }

    /**
     * Returns true when the real display's long side is at least 1.97 times its short side.
     * 2160x1080 gives 2.0 and counts; 1920x1080 gives about 1.78 and does not. A missing
     * WindowManager gives false.
     */
    private static boolean isTallScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            // Get the real dimension of the device's screen
            float width = point.x;
            float height = point.y;

            float maxRatio = Math.max(width, height);
            float minRatio = Math.min(width, height);
            float ratio = maxRatio / minRatio;

            if (ratio >= 1.97F) {
                return true;
            }
        }
        return false;
    }
}
