package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.extension.ics.Accomplice;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The feedback page, at the address the server gives for "complaintAdd".
 */
public class FeedbackFragment extends HtmlFullScreenFragment {

    // fullscreen: the page draws its own title bar; else the native bar shows the title.
    public static void open(final Activity activity, final boolean fullscreen) {
        Accomplice.action(activity, "complaintAdd", new AlListener<Accomplice.Entry>() {
            @Override
            public void onFinished(AlResult<Accomplice.Entry> result) {
                if (result.success()) {
                    HtmlFragment.Creator().clazz(FeedbackFragment.class)
                            .title(result.data().title)
                            .url(result.data().url)
                            .navigation(fullscreen ? 1 : 0)
                            .start(activity, OperateActivity.class);
                }
            }
        });
    }
}
