package cn.m4399.operate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

/**
 * The pay screen, shown in component.OperateActivity: the current channel's layout set up by its
 * inflator (the pay panel); confirm pays the order with the current channel, whose status goes to
 * RechargeCenter. The end of its activity ends the recharge (a cancel when nothing was paid).
 */
public class PayFragment extends Fragment implements ChannelFocus, PayCallback {
    private ChannelModel channel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final OrderModel order = AppContext.getInstance().getOrder();
        if (null == order) {
            // Re-created after the process lost the recharge.
            requireActivity().finish();
            return null;
        }
        final AbsActivity activity = (AbsActivity) requireActivity();
        channel = new PanelChannelModel(order.getChannelId());
        final View root = inflater.inflate(channel.getLayoutId(), container, false);
        channel.getInflator().setupView(activity, root, false, true, this,
                new ChannelOptions(false, order.origin.supportExcess(), this));

        root.findViewById(Res.id("m4399_ope_pay_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                final ProgressDialog dlg = ProgressDialog.show(activity, Res.string("m4399_ope_pay_paying"));
                channel.getConfirmAction().perform(activity, order, new AlListener<PayStatus>() {
                    @Override
                    public void onFinished(AlResult<PayStatus> result) {
                        dlg.dismiss();
                        v.setEnabled(true);
                        RechargeCenter.getInstance().onPayFinished(activity, result);
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void select(String channelId, boolean expanded) {
        OrderModel order = AppContext.getInstance().getOrder();
        order.setChannelId(channelId);
        order.updateRule();
        channel = new PanelChannelModel(channelId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's activity may show the status page after this one; its end ends the recharge.
        final FragmentActivity activity = requireActivity();
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && activity.isFinishing()) {
                    RechargeCenter.getInstance().onClosed();
                }
            }
        });
    }
}
