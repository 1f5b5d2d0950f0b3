package cn.m4399.operate.component;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * A page that fills its OperateActivity: error view, orientation, and a close that ends the
 * activity.
 */
public class HtmlFullScreenFragment extends HtmlFragment {
    protected View errorView;

    @Override
    protected void initView() {
        super.initView();
        errorView = findView(Res.id("m4399_webview_error_view_container"));
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void setOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    public void onUrlError(String failingUrl, String description) {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // Called once when the page closes its activity.
    public void onActivityFinish() {
    }

    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return interceptBackPressed() || super.onBackPressed();
    }

    public void close() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            onActivityFinish();
            activity.finish();
        }
    }
}
