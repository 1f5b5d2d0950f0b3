package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.component.web.BasicJsProvider;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.NetworkContext;

/**
 * The user center: the user's H5 pages over the game, with the basicNativeApi bridge. Opened on a
 * page of the user center (page, e.g. a coupon list) or at a url; opened from the ball, it hides
 * the ball while shown, and tells the page of the ball's red dot.
 */
public class UserCenterDialog extends Dialog {
    static final String URL = "https://m.sdk-api.example/user-center/index.html";

    private final Activity activity;
    private final String page;
    private final String url;
    private final boolean fromBall;
    private final boolean redDot;
    private AlWebView webView;
    private BasicJsProvider jsProvider;

    public UserCenterDialog(Activity activity, String page, String url, boolean fromBall, boolean redDot) {
        super(activity, Res.style("m4399.Operate.Theme.Dialog.Fullscreen"));
        this.activity = activity;
        this.page = page;
        this.url = url;
        this.fromBall = fromBall;
        this.redDot = redDot;
        setOwnerActivity(activity);
    }

    // The page to load: the url when given, else the user center on its page.
    String pageUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(NetworkContext.recovery().lookup(URL)).buildUpon();
        if (!TextUtils.isEmpty(page)) {
            builder.appendQueryParameter("page", page);
        }
        if (redDot) {
            builder.appendQueryParameter("red_dot", "1");
        }
        return builder.build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new AlWebView(activity);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        jsProvider = new BasicJsProvider() {
            @Override
            protected Activity getActivity() {
                return activity;
            }

            @Override
            protected AlWebView getWebView() {
                return webView;
            }

            @Override
            @JavascriptInterface
            @Keep
            public void dismiss() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                });
            }
        };
        webView.addJsInterface(jsProvider, BasicJsProvider.exposedName);
        webView.loadUrl(pageUrl());
    }

    @Override
    public void show() {
        super.show();
        if (fromBall) {
            SdkProvider.getInstance().getFabController().onSourceShown(FabController.ShowSource.USER_CENTER);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (fromBall) {
            SdkProvider.getInstance().getFabController().onSourceHidden(FabController.ShowSource.USER_CENTER);
        }
    }

    // Back goes to the page's handler first, then back in the page, then closes.
    @Override
    public void onBackPressed() {
        if (jsProvider != null && jsProvider.handleEvent(BasicJsProvider.E_BACK_PRESSED)) {
            return;
        }
        if (webView != null && webView.goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
