/*
 * Hosts the newer customer service web page and keeps its container sized around the soft
 * keyboard. A global layout listener on the activity's fragment container calls adjustForKeyboard.
 * That method shrinks the container to the visible area when the keyboard covers over a quarter of
 * the screen, and otherwise restores the full height, less the navigation bar where one shows.
 * initView sets the orientation from HtmlFullScreenFragment54 and exposes a BasicJsProvider as
 * "basicNativeApi" whose dismiss closes the fragment. It routes the web view's back key and the
 * navigation bar's back button to onBackPressed, which lets the page handle the event before the
 * base class. The open time is recorded so onActivityFinish can report how long the page was
 * shown.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import cn.m4399.operate.NavigationBarHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Stats;
import cn.m4399.operate.component.HtmlFullScreenBackGameFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.web.BasicJsProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.Navigation;
import cn.m4399.operate.support.component.webview.AlWebView;

import org.json.JSONObject;

/** The new fragment to show the Customer Service. */
public class CustomerServiceFragment54 extends HtmlFullScreenBackGameFragment {
    /**
     * Layout params of fragmentContainer. Both are set by bindContainerLayout, and
     * adjustForKeyboard, which runs only from the listener registered there, relies on them.
     */
    private FrameLayout.LayoutParams containerParams;
    private View fragmentContainer;
    private BasicJsProvider jsProvider;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always adjusts the
     * container.
     */
    private int lastVisibleHeight;

    private long openTime;

    /**
     * -1 means not yet read; onResume resets it so the height is fetched again.
     */
    private int navBarHeight = -1;

    private void applyGestureInsetMargin() {
        // Waits 200 ms on the main thread. Then, on API 29 and later, sets the inner web view's
        // bottom margin to the bottom system gesture inset. Does nothing if the inner view or the
        // insets are missing; the cast expects the inner view's parent to be a RelativeLayout.
        final Handler mainHandle = new Handler(Looper.getMainLooper());
        mainHandle.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            WebView page = webView.findViewById(Res.id("m4399_native_webview"));
                            if (page == null) {
                                return;
                            }
                            final WindowInsets insets = webView.getRootWindowInsets();
                            if (insets == null) {
                                return;
                            }
                            if (insets.getSystemGestureInsets() != null) {
                                RelativeLayout.LayoutParams layoutParams =
                                        (RelativeLayout.LayoutParams) page.getLayoutParams();
                                layoutParams.bottomMargin = insets.getSystemGestureInsets().bottom;
                                page.setLayoutParams(layoutParams);
                            }
                        }
                    }
                },
                200);
    }

    private int getNavBarHeight() {
        if (navBarHeight == -1) {
            navBarHeight = NavigationBarHelper.getNavigationBarHeight(false, getContext());
        }
        return navBarHeight;
    }

    private void adjustForKeyboard() {
        Rect visibleRect = new Rect();
        fragmentContainer.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.bottom - visibleRect.top;
        // The requestLayout below triggers this listener again. Acting only when the visible
        // height changed makes that repeat pass stop here.
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = fragmentContainer.getRootView().getHeight();
            int diffHeight = screenHeight - visibleHeight;
            // Keyboard shown if the visible area height is less than 3/4 of the screen height.
            if (diffHeight > screenHeight / 4) {
                // Example: a 2400 px root with a 1400 px visible frame gives a 1000 px gap, above
                // 600, so the container becomes 1400 px tall. A 100 px gap takes the else branch
                // instead.
                containerParams.height = screenHeight - diffHeight;
            } else if (AlChecker.isActivityValid(getActivity())) {
                // Leave room for a visible navigation bar.
                if (getActivity().findViewById(android.R.id.navigationBarBackground) != null
                        && getActivity().getRequestedOrientation()
                                != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        && (getActivity().getRequestedOrientation()
                                        != ActivityInfo.SCREEN_ORIENTATION_BEHIND
                                || OperateCenter.getInstance().getConfig().isPortrait())) {
                    // Full height minus the navigation bar applies only when all three hold: the
                    // bar's background view exists, the requested orientation is not landscape,
                    // and it is not BEHIND unless the config says portrait. Otherwise the full
                    // root height is used.
                    containerParams.height = screenHeight - getNavBarHeight();
                } else {
                    containerParams.height = screenHeight;
                }
            }
            // Also runs when the activity was not valid in the else branch. In that case the
            // height is left unchanged and only the new visible height is recorded.
            fragmentContainer.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_support_fragment_html");
    }

    @Override
    protected void initView() {
        super.initView();
        // On API 35 and later, the root view pads its bottom by the system window inset and
        // consumes the insets, so views below it do not apply them again.
        if (Build.VERSION.SDK_INT >= 35) {
            rootView.setOnApplyWindowInsetsListener(
                    new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            // Consume the bottom insets.
                            int bottomInset = insets.getSystemWindowInsetBottom();
                            v.setPadding(
                                    v.getPaddingLeft(),
                                    v.getPaddingTop(),
                                    v.getPaddingRight(),
                                    bottomInset);
                            return insets.consumeSystemWindowInsets();
                        }
                    });
        }
        openTime = System.currentTimeMillis();
        // A value other than "port" or "land", including null, leaves the current orientation.
        String orientation = HtmlFullScreenFragment54.orientation;
        if ("port".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("land".equals(orientation)) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        jsProvider =
                new BasicJsProvider() {
                    @Override
                    @JavascriptInterface
                    @Keep
                    public void dismiss() {
                        // JavaScript interface calls arrive off the main thread, so closing is
                        // moved to the UI thread; a detached fragment skips it.
                        if (getActivity() != null) {
                            getActivity()
                                    .runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomerServiceFragment54.this.close();
                                                }
                                            });
                        }
                    }

                    @Override
                    protected Activity getActivity() {
                        return CustomerServiceFragment54.this.getActivity();
                    }

                    @Override
                    protected AlWebView getWebView() {
                        return CustomerServiceFragment54.this.webView;
                    }
                };
        webView.findViewById(Res.id("m4399_native_webview"))
                .setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Only the back key's down action is handled, returning
                                // onBackPressed's result. The key-up and every other key are left
                                // to the web view.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        return onBackPressed();
                                    }
                                }
                                return false;
                            }
                        });
        // The page reaches jsProvider under this name.
        webView.addJsInterface(jsProvider, "basicNativeApi");

        View navBar = findView(Res.id("m4399_navigation_bar"));
        if (navBar != null) {
            final Navigation navigation = new Navigation(navBar);
            navigation.backAction(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        }
        bindContainerLayout();

        // The gesture-inset margin is applied for one device model only.
        if ("M2101K9C".equals(Build.MODEL)) {
            applyGestureInsetMargin();
        }
    }

    @Override
    protected boolean interceptBackPressed() {
        return true;
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        try {
            JSONObject object = new JSONObject();
            // Duration in milliseconds since initView, sent as a string. Any JSON failure is
            // printed and swallowed, so finishing continues.
            object.put("duration", String.valueOf(System.currentTimeMillis() - openTime));
            Stats.report(99, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        AlLog.v("[FAB] #### onBackPressed");
        // If error page is showing, close this fragment.
        if (isErrorShown()) {
            close();
        } else if (jsProvider != null) {
            if (jsProvider.handleEvent("e_back_pressed")) {
                return true;
            } else {
                return super.onBackPressed();
            }
        } else {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        // Dropping the cache makes the next adjustment that runs read the navigation bar height
        // again; the requested layout triggers the listener.
        navBarHeight = -1;
        if (fragmentContainer != null) {
            fragmentContainer.requestLayout();
        }
        super.onResume();
    }

    protected final boolean isErrorShown() {
        View view = findView(Res.id("m4399_webview_error_view_container"));
        // True only while the error container exists and is visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Resizes the fragment container when the soft keyboard shows or hides. */
    public void bindContainerLayout() {
        if (AlChecker.isActivityValid(getActivity())) {
            // The container is looked up in the activity, not in this fragment's root. If it is
            // missing, no listener is added and no resizing happens.
            fragmentContainer = getActivity().findViewById(Res.id("m4399_ope_fragment_container"));
            if (fragmentContainer != null) {
                fragmentContainer
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        adjustForKeyboard();
                                    }
                                });
                containerParams =
                        (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
            }
        }
    }
}
