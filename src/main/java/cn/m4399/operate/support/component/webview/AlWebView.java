package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.progress.CircleProgressController;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A WebView (m4399_native_webview) with a loading bar (m4399_smooth_progress_bar) over it, with
 * JavaScript on.
 */
public class AlWebView extends FrameLayout {
    private WebView webView;
    private ProgressBar progressBar;
    // Shown in place of the bar while loading, when set.
    private View circleProgress;

    public AlWebView(Context context) {
        super(context);
        init(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        LayoutInflater.from(context).inflate(Res.layout("m4399_ope_support_webview"), this, true);
        webView = findViewById(Res.id("m4399_native_webview"));
        progressBar = findViewById(Res.id("m4399_smooth_progress_bar"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient(this));
    }

    public void setWebChromeClient(BaseWebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void appendUserAgent(String userAgent) {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    // The address of the page shown, read on the main thread: a page's bridge calls come on a
    // thread of their own, which waits for it; null when it cannot be read in time.
    public String getUrl() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return webView.getUrl();
        }
        FutureTask<String> url = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        webView.post(url);
        try {
            return url.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    // Loads the url again, or the current page when it is the same.
    public void reloadUrl(String url) {
        if (url == null || url.equals(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }

    // Lets what is behind the page show through.
    public void setTransparent() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
    }

    // Calls a function of the page with the arguments as JavaScript values, e.g. f("a", 1).
    public void invokeJsMethod(String method, Object... args) {
        StringBuilder script = new StringBuilder(method).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            script.append(arg instanceof Number || arg instanceof Boolean || arg == null
                    ? String.valueOf(arg) : JSONObject.quote(String.valueOf(arg)));
        }
        final String js = script.append(')').toString();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    // Goes back in the page history; false when there is nothing to go back to.
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    // Shows loading on a spinning ring instead of the bar.
    public void setCircleProgress(android.widget.ImageView view) {
        circleProgress = view;
        CircleProgressController.apply(view);
    }

    void onProgress(int progress) {
        View indicator = circleProgress != null ? circleProgress : progressBar;
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.GONE);
        indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the loading progress on the bar of its AlWebView.
     */
    public static class BaseWebChromeClient extends WebChromeClient {
        protected final AlWebView alWebView;

        public BaseWebChromeClient(AlWebView alWebView) {
            this.alWebView = alWebView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            alWebView.onProgress(newProgress);
        }

        // The file input of WebViews before Android 5, which call it by name (public: the
        // platform class has it as a hidden public method).
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            uploadFile.onReceiveValue(null);
        }
    }
}
