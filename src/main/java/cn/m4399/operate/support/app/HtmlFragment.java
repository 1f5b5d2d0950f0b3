package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;

/**
 * A web page in a fragment, opened by a {@link Creator}: the page's url, its title on the
 * navigation bar (navigation 0; other values leave the bar to the page), and file inputs through
 * {@link FileChooseWebChromeClient}.
 */
public class HtmlFragment extends Fragment {
    static final String KEY_TITLE = "m4399.html.title";
    static final String KEY_URL = "m4399.html.url";
    static final String KEY_NAVIGATION = "m4399.html.navigation";
    static final String KEY_PROGRESS = "m4399.html.progress";

    protected View rootView;
    protected AlWebView webView;
    protected String url;
    private FileChooseWebChromeClient chromeClient;

    public static Creator Creator() {
        return new Creator();
    }

    protected int getLayoutId() {
        return Res.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected void initView() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        url = args.getString(KEY_URL);
        View bar = rootView.findViewById(Res.id("m4399_navigation_bar"));
        if (bar != null) {
            boolean shown = args.getInt(KEY_NAVIGATION) == 0;
            bar.setVisibility(shown ? View.VISIBLE : View.GONE);
            TextView title = bar.findViewById(Res.id("m4399_navigation_bar_title"));
            title.setText(args.getString(KEY_TITLE));
            new Navigation(bar).backAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().onBackPressed();
                }
            });
        }
        webView = rootView.findViewById(Res.id("m4399_ope_id_webview"));
        chromeClient = new FileChooseWebChromeClient(this, webView);
        webView.setWebChromeClient(chromeClient);
        // Progress mode 1 shows loading on a ring instead of the bar.
        if (args.getInt(KEY_PROGRESS) == 1) {
            webView.setCircleProgress(rootView.findViewById(
                    Res.id("m4399_ope_id_progress_circle")));
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    // Goes back in the page first; false when the page has no history left.
    public boolean onBackPressed() {
        return webView != null && webView.goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens a page: the fragment class (HtmlFragment by default), title, url, navigation mode and
     * progress mode, shown by an {@link AbsActivity}.
     */
    public static class Creator {
        private Class<? extends Fragment> clazz = HtmlFragment.class;
        private String title;
        private String url;
        private int navigation;
        private int progress;

        public Creator clazz(Class<? extends Fragment> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Creator title(int title) {
            return title(title == 0 ? null : Res.getString(title));
        }

        public Creator title(String title) {
            this.title = title;
            return this;
        }

        public Creator url(String url) {
            this.url = url;
            return this;
        }

        public Creator navigation(int navigation) {
            this.navigation = navigation;
            return this;
        }

        public Creator progress(int progress) {
            this.progress = progress;
            return this;
        }

        public void start(Activity activity, Class<? extends Activity> host) {
            start(activity, 0, host);
        }

        public void start(Activity activity, int theme, Class<? extends Activity> host) {
            AbsActivity.Launcher(activity, host)
                    .fragment(clazz)
                    .arg(KEY_TITLE, title)
                    .arg(KEY_URL, url)
                    .arg(KEY_NAVIGATION, navigation)
                    .arg(KEY_PROGRESS, progress)
                    .theme(theme)
                    .start();
        }
    }
}
