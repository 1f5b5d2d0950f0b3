/*
 * Shows a full-screen web page described by a JSON object that a page's JS sends through
 * BasicJsProvider.openHtmlPage. openFragment maps the JSON fields to HtmlFragment.Creator options.
 * It stores the requested orientation in a static field that onViewCreated reads when the new
 * fragment is built. onViewCreated attaches a bridge whose dismiss closes the page. It also
 * registers the fragment as an observer of SdkProvider, so any notification closes it, and
 * onActivityFinish unregisters it. Back presses close an error page first, then go to a JS handler
 * registered for E_BACK_PRESSED, and only then fall back to the default handling.
 */
package cn.m4399.operate.component.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.StatusLoader;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.webview.AlWebView;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GeneralHtmlFragment extends HtmlFullScreenFragment implements Observer {
    /**
     * Static, so it applies to whichever fragment is created next. A later openFragment overwrites
     * it before an earlier one is built.
     */
    private static String orientationOverride;

    private BasicJsProvider jsProvider;

    private StatusLoader statusLoader;

    public static void openFragment(Activity activity, JSONObject fragment) {
        AlLog.v("[FAB] open general html fragment: %s", fragment);

        String title = fragment.optString("title", "");
        String url = fragment.optString("url");
        // optString returns "" when the key is missing, and "" leaves the configured orientation
        // unchanged.
        orientationOverride = fragment.optString("orientation");

        String navigation = fragment.optString("navigation", "none");
        // "inside" maps to 1 and "outside" to 0. Any other value, including the default "none",
        // maps to 2.
        int navigationMode = "inside".equals(navigation)
                ? 1
                : "outside".equals(navigation) ? 0 : 2;

        String progress = fragment.optString("progress");
        // Only "circle" selects progress mode 1. Everything else uses 0.
        int progressMode = "circle".equals(progress) ? 1 : 0;

        HtmlFragment.Creator()
            .clazz(GeneralHtmlFragment.class)
            .title(title)
            .url(url)
            .navigation(navigationMode)
            .progress(progressMode)
            .start(activity, OperateActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_pay_status_common_fragment");
    }

    /**
     * True only when the error container exists and is visible.
     */
    protected final boolean isErrorViewShown() {
        View pageErrorView = findView(Res.id("m4399_webview_error_view_container"));
        return pageErrorView != null && pageErrorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 窗口方向：获取默认、横、竖
        int orientation = OperateCenter.getInstance().getConfig().getOrientation();
        if ("landscape".equals(orientationOverride)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("portrait".equals(orientationOverride)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Only "landscape" or "portrait" override the orientation from the SDK config.
        setOrientation(orientation);

        // 注册观察者，收到通知时关闭
        SdkProvider.getInstance().addObserver(this);

        // 监听返回键
        webView.findViewById(Res.id("m4399_native_webview")).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of the back key is handled, so the key-up of the same
                // press does not trigger a second back action.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });

        // The bridge is created after the superclass has set up the view. Until then jsProvider is
        // null and onBackPressed skips the JS handler.
        super.onViewCreated(view, savedInstanceState);

        // js 调用
        jsProvider = new BasicJsProvider() {

            @Override
            protected Activity getActivity() {
                return GeneralHtmlFragment.this.getActivity();
            }

            @Override
            protected AlWebView getWebView() {
                return GeneralHtmlFragment.this.webView;
            }

            @Override
            @JavascriptInterface
            @Keep
            public void dismiss() {
                AlLog.v("[FAB] #### onBackPressed");
                GeneralHtmlFragment.this.close();
            }
        };

        // Pages reach this bridge in JS under the name basicNativeApi.
        webView.addJsInterface(jsProvider, BasicJsProvider.exposedName);
    }

    @Override
    public void onUrlError(String failingUrl, String description) {
        // The close button inside the error view exists only once the superclass has shown the
        // error page, so its listener is attached here.
        super.onUrlError(failingUrl, description);

        // 加载失败时点击关闭
        rootView.findViewById(Res.id("m4399_ope_webview_error_view_close")).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from SdkProvider closes the page, whatever its argument.
        close();
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();

        // Reports the window focus as regained to SdkProvider's focus observer.
        SdkProvider.getInstance().getFocusObserver().onWindowFocusChanged(true);

        // Stops and clears the loader only when one is set.
        if (statusLoader != null) {
            statusLoader.stop();
            statusLoader = null;
        }

        // Unregistering stops later notifications from calling close on a finished fragment.
        SdkProvider.getInstance().removeObserver(this);
    }

    @Override
    public boolean onBackPressed() {
        AlLog.v("[FAB] #### onBackPressed");
        // An error page is closed directly without asking the JS side.
        if (isErrorViewShown()) {
            close();
            return true;
        }
        if (jsProvider != null) {
            // When the page has no back handler, or there is no web view, the default back
            // handling of the superclass runs.
            if (!jsProvider.handleEvent(BasicJsProvider.E_BACK_PRESSED)) {
                return super.onBackPressed();
            } else {
                // 交给页面处理
                return true;
            }
        }

        return super.onBackPressed();
    }
}
