package cn.m4399.operate.recharge.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PageCallback;
import cn.m4399.operate.PayQuery;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * Host of the pay status pages in the SDK's activity: shows the page of the current pay status
 * (RechargeStatusPages.createStatusPage), inflating its layout and binding it. When a page is ready
 * (the status it waited for moved on) the page of the new status replaces it; once the sketch page
 * has delivered a payment, the pay result is queried for the final success page. A pending page
 * inquires again each time the user comes back to it.
 */
public class PayStatusFragment extends Fragment implements PageCallback {
    private FrameLayout root;
    private PayStatusPage page;
    private boolean delivered;
    private boolean shown;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppContext.getInstance().isBroken()) {
            // Re-created after the process lost the recharge.
            requireActivity().finish();
            return null;
        }
        root = new FrameLayout(inflater.getContext());
        show();
        return root;
    }

    private void show() {
        page = RechargeStatusPages.createStatusPage(delivered);
        root.removeAllViews();
        View content = LayoutInflater.from(root.getContext()).inflate(page.layoutId, root, false);
        root.addView(content);
        page.bindPage((AbsActivity) requireActivity(), content, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shown && page instanceof RechargeStatusPages.PendingStatusPage) {
            ((RechargeStatusPages.PendingStatusPage) page).inquire(requireActivity(), this);
        }
        shown = true;
    }

    @Override
    public void onReady() {
        if (!isAdded()) {
            return;
        }
        if (page.layoutId != Res.layout("m4399_ope_pay_status_success_fragment_sketch")) {
            show();
            return;
        }
        AppContext.getInstance().rechargeSettings().queryPayResult(new AlListener<PayQuery.Result>() {
            @Override
            public void onFinished(AlResult<PayQuery.Result> result) {
                delivered = true;
                if (isAdded()) {
                    show();
                }
            }
        });
    }
}
