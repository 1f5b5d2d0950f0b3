package cn.m4399.operate.recharge.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.Navigation;

/**
 * Common pay questions: the page the pay config names (common_problem_url), else the SDK's own
 * answers with the customer service contact.
 */
public class FaqFragment extends Fragment {

    public static void open(AbsActivity activity) {
        PayConfig config = AppContext.getInstance().getPayConfig();
        if (null != config && !TextUtils.isEmpty(config.faqUrl)) {
            HtmlFragment.Creator().title(Res.string("m4399_ope_pay_faq_title"))
                    .url(config.faqUrl).start(activity, OperateActivity.class);
        } else {
            activity.replaceFragment(new FaqFragment(), true);
        }
    }

    public static void show(AbsActivity activity) {
        open(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Res.layout("m4399_ope_pay_faq_fragment"), container, false);
        new Navigation(root).title(Res.string("m4399_ope_pay_faq_title"))
                .backAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requireActivity().onBackPressed();
                    }
                });
        PayConfig config = AppContext.getInstance().getPayConfig();
        String qq = null == config ? null : config.customerQQ;
        ((TextView) root.findViewById(Res.id("m4399_ope_pay_faq_text"))).setText(
                Res.getString(Res.string("m4399_ope_pay_faq_answers"), TextUtils.isEmpty(qq) ? "-" : qq));
        return root;
    }
}
