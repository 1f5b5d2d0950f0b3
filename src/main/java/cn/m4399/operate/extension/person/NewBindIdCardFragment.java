package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.web.BasicJsProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * The ID card binding page. The page closes itself through basicNativeApi.dismiss(); the listener
 * hears OK once the page is closed.
 */
public class NewBindIdCardFragment extends HtmlFullScreenFragment {
    private static AlListener<Void> pending;

    // title: shown on the native bar; null leaves the bar to the page.
    public static void open(Activity activity, String title, String url, AlListener<Void> listener) {
        pending = listener;
        HtmlFragment.Creator().clazz(NewBindIdCardFragment.class)
                .title(title)
                .url(url)
                .navigation(title == null ? 1 : 0)
                .start(activity, OperateActivity.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.addJsInterface(new BasicJsProvider() {
            @Override
            protected Activity getActivity() {
                return NewBindIdCardFragment.this.getActivity();
            }

            @Override
            protected AlWebView getWebView() {
                return webView;
            }

            @Override
            @JavascriptInterface
            @Keep
            public void dismiss() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            }
        }, BasicJsProvider.exposedName);
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        AlListener<Void> listener = pending;
        pending = null;
        if (listener != null) {
            listener.onFinished(AlResult.OK);
        }
    }
}
