package cn.m4399.operate.account;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.persist.SdkPreference;

/**
 * The web login page. Once the user signs in, the page hands its one-time code to the bridge
 * "m4399Login" (onLogin(code, type)); the code is exchanged for the user and the login goes on.
 * Closing the page first ends the login as cancelled (18).
 */
public class LoginWebFragment extends HtmlFullScreenFragment {
    static final int CODE_CANCELLED = 18;
    private boolean delivered;

    @Override
    protected void initView() {
        // Added before the page loads, so the first page already sees the bridge.
        ((AlWebView) rootView.findViewById(Res.id("m4399_ope_id_webview"))).addJsInterface(this, "m4399Login");
        super.initView();
    }

    @JavascriptInterface
    public void onLogin(final String code, final String type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signIn(code, type);
            }
        });
    }

    void signIn(String code, String type) {
        delivered = true;
        // Read by the next oauth requests and by isQuickLogin.
        SdkPreference.set("key_login_type", type == null || type.isEmpty() ? "4399" : type);
        SdkProvider.getInstance().oauthLogin(code, "", type, new AlListener<OauthModel>() {
            @Override
            public void onFinished(AlResult<OauthModel> result) {
                LoginManager.getInstance().onOauthResult(result);
                close();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!delivered) {
            delivered = true;
            LoginManager.getInstance().onOauthResult(new AlResult<OauthModel>(CODE_CANCELLED, false,
                    Res.getString(Res.string("m4399_ope_account_login_cancelled"))));
        }
    }
}
