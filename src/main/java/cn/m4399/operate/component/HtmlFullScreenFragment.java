package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * A web page that fills its screen. Links that are no web address (copy:, jump-to-...) go to
 * {@link UrlActionRouter}; a page that fails to load gives way to the error view. Back goes back in
 * the page, then closes the screen.
 */
public class HtmlFullScreenFragment extends HtmlFragment {
    protected View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set here, so subclasses reach the page in onViewCreated before initView runs.
        webView = view.findViewById(Res.id("m4399_ope_id_webview"));
        errorView = view.findViewById(Res.id("m4399_webview_error_view_container"));
        return view;
    }

    @Override
    protected void initView() {
        WebView page = webView.findViewById(Res.id("m4399_native_webview"));
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String link = request.getUrl().toString();
                if (link.startsWith("http")) {
                    return false;
                }
                UrlActionRouter.handleAction(getActivity(), HtmlFullScreenFragment.this, link);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onUrlError(request.getUrl().toString(), String.valueOf(error.getDescription()));
                }
            }
        });
        super.initView();
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void setOrientation(int orientation) {
        if (AlChecker.isActivityValid(getActivity())) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    public void onUrlError(String failingUrl, String description) {
        if (errorView != null) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // True to skip going back in the page: back then closes the screen at once.
    protected boolean interceptBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (!interceptBackPressed() && super.onBackPressed()) {
            return true;
        }
        close();
        return true;
    }

    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // Called as the screen closes.
    public void onActivityFinish() {
    }

    @Override
    public void onDestroy() {
        if (getActivity() == null || getActivity().isFinishing()) {
            onActivityFinish();
        }
        super.onDestroy();
    }
}
